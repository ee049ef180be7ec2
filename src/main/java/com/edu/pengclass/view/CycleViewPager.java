/*
 * Banner pager fragment that shows a list of ImageViews with page indicators and optional
 * auto-advance. setData installs the views, builds one indicator per real page and selects the
 * first real page. In cycle mode the list holds a padding copy at each end, and toInfoIndex maps
 * any position back to a RecommendBean index. fixPadding runs when scrolling goes idle and before
 * each automatic step, snapping off a padding page without animation. The auto-advance runnable
 * reposts itself through the handler created in onCreateView, so setData and setWheel need the
 * view to exist; onDestroyView removes it.
 */
package com.edu.pengclass.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.edu.pengclass.R;
import com.edu.pengclass.bean.RecommendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图（放在布局中的android.app.Fragment）。
 * 循环模式下views首尾各多一张（最后一张放在最前，第一张放在最后），
 * 滑到首尾的多余页时无动画跳回对应的真实页。
 */
public class CycleViewPager extends Fragment {

    /**
     * 点击轮播图的回调
     */
    public interface ImageCycleViewListener {
        void onImageClick(RecommendBean recommendBean, int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Replaced by a copy in setData; the adapter reads this list directly.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<RecommendBean> infos = new ArrayList<>();
    /**
     * One entry per real page; null until setData runs.
     */
    private ImageView[] indicators;
    private ImageCycleViewListener listener;
    private CycleViewPagerHandler handler;

    private boolean isCycle = false;   // 是否循环
    private boolean isWheel = false;   // 是否自动轮播
    private int time = 5000;           // 轮播间隔(ms)
    private boolean isDragging = false; // 手指拖动中不自动翻页

    /**
     * 自动翻到下一页
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing() || !isWheel) {
                return;
            }
            if (!isDragging && imageViews.size() > 1) {
                // fixPadding runs first, so the step starts from a real page. With three real
                // pages the list is [c, a, b, c, a]; resting on 4 moves to 1, and next is 2.
                // Without cycle the modulo wraps the last page back to 0.
                int next = (fixPadding() + 1) % imageViews.size();
                viewPager.setCurrentItem(next, true);
            }
            // Reposts even while dragging or with a single page, so the loop runs until isWheel is
            // false or the activity finishes.
            handler.postDelayed(runnable, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied from the
        // container.
        View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
        viewPager.addOnPageChangeListener(pageChangeListener);
        handler = new CycleViewPagerHandler(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the auto-advance loop so no pending step touches the destroyed view.
        handler.removeCallbacks(runnable);
    }

    /**
     * 设置是否循环，需在setData前调用
     */
    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * 设置轮播数据
     *
     * @param views    轮播图片（循环时首尾各多一张）
     * @param list     轮播信息
     * @param listener 点击回调
     */
    public void setData(List<ImageView> views, List<RecommendBean> list, ImageCycleViewListener listener) {
        this.listener = listener;
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.imageViews = new ArrayList<>(views);
        this.infos = list;
        // 指示器：循环时不算首尾多放的两张
        int count = isCycle ? imageViews.size() - 2 : imageViews.size();
        // Keeps a cycle list with fewer than two views from producing a negative array size.
        if (count < 0) {
            count = 0;
        }
        indicatorLayout.removeAllViews();
        indicators = new ImageView[count];
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < count; i++) {
            View item = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
            indicators[i] = (ImageView) item.findViewById(R.id.image_indicator);
            indicatorLayout.addView(item);
        }
        for (ImageView imageView : imageViews) {
            imageView.setOnClickListener(clickListener);
        }
        viewPager.setAdapter(new ViewPagerAdapter());
        // Index 1 is the first real page in cycle mode when at least one real page exists;
        // otherwise 0.
        int first = (isCycle && imageViews.size() > 2) ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        setIndicator(first);
    }

    /**
     * 设置是否自动轮播
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removing any pending step first means repeated calls never queue two loops; the first
        // step comes one interval later.
        handler.removeCallbacks(runnable);
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * 设置轮播间隔(ms)
     */
    public void setTime(int time) {
        // Applies from the next scheduled step; a step already posted keeps its old delay.
        this.time = time;
    }

    /**
     * 指示器居中
     */
    public void setIndicatorCenter() {
        ViewGroup.LayoutParams params = indicatorLayout.getLayoutParams();
        // Gravity on the params is set only when they are FrameLayout params; the layout's own
        // gravity centers the items either way.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            indicatorLayout.setLayoutParams(params);
        }
        indicatorLayout.setGravity(Gravity.CENTER);
    }

    /**
     * 页面位置对应的轮播信息下标
     */
    private int toInfoIndex(int position) {
        if (!isCycle) {
            return position;
        }
        int count = imageViews.size() - 2;
        if (count <= 0) {
            return 0;
        }
        // Shifts by one for the front padding and wraps negatives: with 3 real pages, position 0
        // maps to 2, position 1 to 0 and position 4 to 0.
        return ((position - 1) % count + count) % count;
    }

    private void setIndicator(int position) {
        if (indicators == null || indicators.length == 0) {
            return;
        }
        // Exactly one indicator is highlighted; a padding page highlights the real page it copies.
        int selected = toInfoIndex(position);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(i == selected ? R.mipmap.banner_bnt_pre : R.mipmap.banner_btn);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null || infos == null) {
                return;
            }
            // The info is chosen from the pager's current item, not from the clicked view; an
            // index past the end of infos is ignored.
            int index = toInfoIndex(viewPager.getCurrentItem());
            if (index < infos.size()) {
                listener.onImageClick(infos.get(index), index, v);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any state other than dragging, including settling, clears the flag so the next timed
            // step can go ahead.
            isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Snapping only once idle avoids jumping in the middle of a fling.
                fixPadding();
            }
        }
    };

    /**
     * 停在首尾多放的页上时，无动画跳到对应的真实页；返回当前页
     */
    private int fixPadding() {
        int current = viewPager.getCurrentItem();
        if (isCycle && imageViews.size() > 2) {
            int last = imageViews.size() - 1;
            if (current == 0) {
                // The front padding copies the last real page, at last - 1; the back padding
                // copies the first real page, at 1.
                current = last - 1;
                viewPager.setCurrentItem(current, false);
            } else if (current == last) {
                current = 1;
                viewPager.setCurrentItem(current, false);
            }
        }
        return current;
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the caller's own ImageViews rather than new views; destroyItem detaches
            // them again so they can be re-added later.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
