/*
 * Base for this app's activities. It gives subclasses the shared `NetUtils` and `DialogUtils`
 * singletons and a helper that sets up the top menu bar (left icon, right icon, centre title). It
 * reports page start/end and resume/pause to `MobclickAgent` analytics under the concrete subclass
 * name. It declares four abstract hooks for subclasses, but `onCreate` here only calls super, so
 * nothing in this class invokes them.
 */
package com.edu.pengclass.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.ValidateUtils;
import com.umeng.analytics.MobclickAgent;

import org.jetbrains.annotations.Nullable;

public abstract class BaseActivity extends Activity {


    protected NetUtils netUtils = NetUtils.getInstance();
    protected DialogUtils dialogUtil = DialogUtils.getInstance();

    protected ImageView menubarLeft;
    protected ImageView menubarRight;
    protected TextView menubarCenter;



    /**
     * 初始化顶部按钮
     */
    protected void initTop() {
        // Looks the bar views up by id, so it must run after a content view containing
        // `menubarLeft`, `menubarRight` and `menubarCenter` has been set; otherwise the fields
        // stay null and `setTop` throws.
        menubarLeft = (ImageView) findViewById(R.id.menubarLeft);
        menubarRight = (ImageView) findViewById(R.id.menubarRight);
        menubarCenter = (TextView) findViewById(R.id.menubarCenter);
    }

    /**
     * @param drawLeft  左边按钮背景
     * @param drawRight 右边按钮背景
     * @param text      中间文本
     */
    protected void setTop(int drawLeft, int drawRight, String text) {

        // Re-runs the lookup on every call, so `setTop` works even if the subclass never called
        // `initTop` itself.
        initTop();

        // -1 is the sentinel that hides the button; any other value is used as a drawable resource
        // id. The right button below follows the same rule.
        if (drawLeft != -1) {
            menubarLeft.setImageResource(drawLeft);
            menubarLeft.setVisibility(View.VISIBLE);
        } else {
            menubarLeft.setVisibility(View.GONE);
        }

        if (drawRight != -1) {
            menubarRight.setImageResource(drawRight);
            menubarRight.setVisibility(View.VISIBLE);
        } else {
            menubarRight.setVisibility(View.GONE);
        }

        // A null or empty title hides the centre text instead of showing a blank label.
        if (!ValidateUtils.isNullStr(text)) {
            menubarCenter.setText(text);
            menubarCenter.setVisibility(View.VISIBLE);
        } else {
            menubarCenter.setVisibility(View.GONE);
        }

    }


    public BaseActivity() {
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * 获取页面参数
     */
    protected abstract void getPageParams();

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 设置内容
     */
    protected abstract void setContent();

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the runtime subclass's simple name, so each screen is reported as its own page;
        // `onPageEnd` in `onPause` closes the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
