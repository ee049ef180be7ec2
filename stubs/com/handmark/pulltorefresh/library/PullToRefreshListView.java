// Stand-in for PullToRefreshListView of the Android-PullToRefresh library (com.handmark.pulltorefresh.library,
// not served by any registry): the refreshable view is a ListView whose first row (position 0) is the refresh
// header row, as in the library, so item click positions of the data rows start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 带刷新头（第 0 行）的下拉刷新列表。 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView headerLabel; // set in createRefreshableView, during the super constructor

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // 刷新头：非数据行、不可点击，只在下拉刷新时显示文字
        FrameLayout header = new FrameLayout(context);
        headerLabel = new TextView(context);
        headerLabel.setText("正在刷新...");
        headerLabel.setGravity(Gravity.CENTER);
        headerLabel.setVisibility(GONE);
        header.addView(headerLabel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.addHeaderView(header, null, false);
        return list;
    }

    @Override
    protected void showRefreshingHeader(boolean show) {
        headerLabel.setVisibility(show ? VISIBLE : GONE);
    }
}
