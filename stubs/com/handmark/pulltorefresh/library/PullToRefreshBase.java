// Stand-in for PullToRefreshBase of the Android-PullToRefresh library (com.handmark.pulltorefresh.library, not
// served by any registry): a vertical LinearLayout wrapping a list or grid (the refreshable view). A drag down
// released while the list is at its top fires onPullDownToRefresh, a drag up released while it is at its
// bottom fires onPullUpToRefresh, as the Mode allows; no further pull fires until onRefreshComplete().
// Unlike the library, T is bounded by AbsListView: the app only wraps a ListView and a GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** 下拉刷新/上拉加载容器。 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /** Which pulls refresh: from the start (top), from the end (bottom), both, or none. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The XML attributes (columns, divider...) go to the inner view too, as in the library.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        refreshableView.setVisibility(VISIBLE);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Shows or hides the refreshing row at the top, if the view has one. */
    protected void showRefreshingHeader(boolean show) {
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        refreshableView.setOnItemClickListener(l);
    }

    /** Ends the refresh started by a pull; the next pull may fire again. */
    public void onRefreshComplete() {
        refreshing = false;
        showRefreshingHeader(false);
    }

    /**
     * A vertical drag of distanceY pixels (positive = down) is released: fires the listener when it pulled
     * past the top or bottom as the mode allows. Returns whether it fired. Touch handling ends here.
     */
    public boolean onPullReleased(float distanceY) {
        int direction = pullDirection(distanceY);
        if (direction == 0 || listener == null) {
            return false;
        }
        refreshing = true;
        showRefreshingHeader(direction > 0);
        if (direction > 0) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
        return true;
    }

    /** 1 for a pull down at the top, -1 for a pull up at the bottom, 0 otherwise. */
    private int pullDirection(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        if (dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && !refreshableView.canScrollList(-1)) {
            return 1;
        }
        if (dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && !refreshableView.canScrollList(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // 列表已到顶（底）仍继续拖动：由本容器接管
            dragging = pullDirection(ev.getY() - downY) != 0;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_UP:
                onPullReleased(ev.getY() - downY);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
