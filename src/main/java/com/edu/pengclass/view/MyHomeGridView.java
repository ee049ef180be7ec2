/*
 * GridView that takes the full height of its rows instead of scrolling, for use inside a scrolling
 * parent.
 */
package com.edu.pengclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyHomeGridView extends GridView {

    public MyHomeGridView(Context context) {
        super(context);
    }

    public MyHomeGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyHomeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置不滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
