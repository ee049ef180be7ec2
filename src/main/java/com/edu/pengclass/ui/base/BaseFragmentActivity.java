/*
 * Base for activities that host fragments: subclasses fill in four abstract hooks for layout, page
 * parameters, views and listeners, while this class adds a shared title bar, analytics session
 * reporting on resume and pause, fragment switching and keyboard hiding. setTop looks the title
 * bar views up by id on every call, so it only works once a layout containing them is set.
 * traFragment keeps one visible fragment in currentFragment and switches by hiding and showing
 * rather than removing, so fragments it has added stay attached.
 */
package com.edu.pengclass.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.utils.ValidateUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected ImageView menubarLeft, menubarRight;
    protected TextView menubarCenter;
    protected EditText menubarCenterEditText;
    protected InputMethodManager imm;
    /**
     * The fragment last passed to traFragment; null until the first switch, and hidden at the
     * start of the next one.
     */
    public Fragment currentFragment;
    public boolean isFragment = false;
    protected FragmentTransaction transaction;
    /**
     * Fetched once when the instance is constructed and reused by every traFragment call.
     */
    protected FragmentManager manager = getSupportFragmentManager();
    protected FrameLayout contentId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置布局内容
     */
    protected abstract void setContent();

    /**
     * 获取传递的参数
     */
    protected abstract void getPageParams();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 设置事件监听
     */
    protected abstract void setListener();


    /**
     * 设置顶部标题栏内容
     *
     * @param menubarLeft   左按钮的显示图片 (不显示传值为-1 )
     * @param menubarRight  右按钮图片的显示图片  (不显示传值为-1)
     * @param menubarCenter 标题内容 (没有传"")
     */
    protected void setTop(int menubarLeft, int menubarRight, String menubarCenter) {
        // If the current layout lacks these ids, findViewById yields null and the setters below
        // throw NullPointerException.
        initTop();
        if (menubarLeft != -1) {
            this.menubarLeft.setImageResource(menubarLeft);
            this.menubarLeft.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the left slot's space in the layout, whereas the right icon and
            // title use GONE and give theirs up.
            this.menubarLeft.setVisibility(View.INVISIBLE);
        }
        if (menubarRight != -1) {
            this.menubarRight.setImageResource(menubarRight);
            this.menubarRight.setVisibility(View.VISIBLE);
        } else {
            this.menubarRight.setVisibility(View.GONE);
        }
        // A title that ValidateUtils.isNullStr rejects hides the title view entirely instead of
        // showing blank text.
        if (!ValidateUtils.isNullStr(menubarCenter)) {
            this.menubarCenter.setText(menubarCenter);
            this.menubarCenter.setVisibility(View.VISIBLE);
        } else {
            this.menubarCenter.setVisibility(View.GONE);
        }
    }

    protected void initTop() {
        menubarLeft = (ImageView) findViewById(R.id.menubarLeft);
        menubarRight = (ImageView) findViewById(R.id.menubarRight);
        menubarCenter = (TextView) findViewById(R.id.menubarCenter);
        menubarCenterEditText = (EditText) findViewById(R.id.menubarCenterEditText);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time each visible session
        // of this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 维护Fragment生命周期
     */
    protected void traFragment(Fragment targetFragment, int contentId) {
        transaction = manager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Fragments are tagged with their class simple name, so a tag hit means one of that class
        // was added earlier and is only shown; otherwise the target is added to the container
        // under that tag.
        if (manager.findFragmentByTag(targetFragment.getClass().getSimpleName()) != null) {
            transaction.show(targetFragment);
        } else if (!targetFragment.isAdded()) {
            transaction.add(contentId, targetFragment, targetFragment.getClass().getSimpleName());
        }
        // Updated before the commit so the next call hides this fragment.
        currentFragment = targetFragment;
        // Unlike commit, this does not throw when called after the activity has saved its state;
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏软键盘
     */
    protected void hiddleSoft(Activity activity) {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view or no window token there is no window to hide the keyboard from.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly forced it open.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
