package com.edu.pengclass.ui.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment父类：子类在onCreateView中自行加载布局，并按需依次调用
 * getParams()、init(View)、setContent()、setListener()。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 获取传递的参数
     */
    protected abstract void getParams();

    /**
     * 初始化控件
     */
    protected abstract void init(View view);

    /**
     * 设置布局内容
     */
    protected abstract void setContent();

    /**
     * 设置事件监听
     */
    protected abstract void setListener();
}
