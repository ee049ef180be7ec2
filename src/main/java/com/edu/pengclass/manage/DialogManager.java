/*
 * Builds and shows one prompt dialog at a time from the dialog_status_notice layout, through a
 * lazily created shared instance. setDialog dismisses any dialog still held, fills the message as
 * HTML, shows either a left/right button pair or a single centre button, relabels the pair by
 * prompt kind, and then forwards button taps to the caller's DialogOnClickListener. The held
 * dialog field is shared by setDialog, the click handlers and dismiss, so dismiss() closes
 * whichever dialog was shown last.
 */
package com.edu.pengclass.manage;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.utils.ScreenUtils;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/* 显示输入提示的dialog
 * */
public class DialogManager {

    private static DialogManager dialogManager;
    private static Lock lock = new ReentrantLock();

    private Dialog dialog;
    private LayoutInflater inflater;
    /**
     * 设置点击事件
     */
    public interface DialogOnClickListener {
        void onOkClick();
        void onLoginClick();
        void onCancelClick();
    }

    public DialogManager() {
    }

    /**
     * Double-checked creation: the unlocked check skips locking once an instance exists, and the
     * second check under the lock stops two threads from each building one.
     */
    public static DialogManager getInstance() {
        if (ValidateUtils.isNullStr(dialogManager)) {
            lock.lock();
            if (ValidateUtils.isNullStr(dialogManager)) {
                dialogManager = new DialogManager();
            }
            lock.unlock();
        }
        return dialogManager;
    }

    /**
     * These are the prompt kinds passed to setDialog as whatDefault; only WHAT_VIP, WHAT_STATUS,
     * WHAT_VIP_PLAY and WHAT_EXIT change the button text, and any other value keeps the layout's
     * own labels.
     */
    public final int DEFAULT = -1;        //默认状态
    public final int WHAT_LOGIN = 1;        //登录
    public final int WHAT_VIP = 2;        //vip
    public final int WHAT_STATUS = 3;        //除vip外的提示
    public final int CLOSE_ACTIVITY = 4;        //关闭当前页面
    public final int WHAT_VIP_PLAY = 5;        //播放vip
    public final int WHAT_EXIT = 6;        //退出程序

    /**
     * 设置dialog显示
     *
     * @param context 上下文对象
     */
    public void setDialog(final Activity context,int whatDefault, String title, String btnText,final DialogOnClickListener dialogOnClickListener) {
        if (ValidateUtils.isNullStr(context)) {
            return;
        }
        // Closing the previous dialog first keeps only one on screen before the field is pointed
        // at the new one.
        if (!ValidateUtils.isNullStr(dialog)) {
            dialog.dismiss();
            dialog=null;
        }
        inflater = LayoutInflater.from(context);
        View view_dialog = inflater.inflate(R.layout.dialog_status_notice, null);
        dialog = new Dialog(context, R.style.DialogTheme);
        //左侧按钮：随便逛逛 / 取消
        Button cancelVip = (Button) view_dialog.findViewById(R.id.dialog_status_cancel);
        //右侧按钮：立即开通 / 登录 / 开通 / 退出
        Button againVip = (Button) view_dialog.findViewById(R.id.dialog_status_login);
        Button centerVip = (Button) view_dialog.findViewById(R.id.dialog_status_center);
        TextView contentVip = (TextView) view_dialog.findViewById(R.id.dialog_status_content);

        // title is parsed as HTML, so tags in it render as styling rather than as literal text.
        contentVip.setText(Html.fromHtml(title));

        contentVip.setLineSpacing(0, 1.5f);
        // An empty btnText gives the two-button form; a non-empty one hides both side buttons and
        // shows only the centre button with that text, whose tap reports onOkClick.
        if(ValidateUtils.isNullStr(btnText)){
            centerVip.setVisibility(View.GONE);
            cancelVip.setVisibility(View.VISIBLE);
            againVip.setVisibility(View.VISIBLE);
        }else {
            centerVip.setVisibility(View.VISIBLE);
            cancelVip.setVisibility(View.GONE);
            againVip.setVisibility(View.GONE);
            centerVip.setText(btnText);
        }
        // The side-button labels are visible only in the two-button form; in the centre-button
        // form they are still set but stay hidden.
        if (whatDefault==WHAT_VIP) {
            cancelVip.setText(context.getString(R.string.hang_around));
            againVip.setText(context.getString(R.string.instantly_activate));
        }  else if (WHAT_STATUS==whatDefault) {
            cancelVip.setText(context.getString(R.string.cancel));
            againVip.setText(context.getString(R.string.login));
        }else if (WHAT_VIP_PLAY==whatDefault){
            cancelVip.setText(context.getString(R.string.cancel));
            againVip.setText(context.getString(R.string.activate));
        }else if (WHAT_EXIT==whatDefault){
            cancelVip.setText(context.getString(R.string.cancel));
            againVip.setText(context.getString(R.string.exit));
        }
        dialog.setContentView(view_dialog);
        dialog.show();
        // The window is sized after show(), and the two numbers are passed through to ScreenUtils
        // as given.
        ScreenUtils.getInstance().setDialogWidth(context,dialog,320,220);
        // 确定
        centerVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that opens a new dialog through
                // setDialog will not have it closed by this handler afterwards.
                dialog.dismiss();
                if(!ValidateUtils.isNullStr(dialogOnClickListener)) {
                    dialogOnClickListener.onOkClick();
                }
            }
        });
        // 取消
        cancelVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(!ValidateUtils.isNullStr(dialogOnClickListener)) {
                    dialogOnClickListener.onCancelClick();
                }
            }
        });
        // 右侧按钮，不关闭dialog
        againVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller must close the dialog itself after handling onLoginClick, for example
                // with dismiss().
                if(!ValidateUtils.isNullStr(dialogOnClickListener)) {
                    dialogOnClickListener.onLoginClick();
                }
            }
        });
    }

    /**
     * Does nothing when no dialog is held; clearing the field lets the next setDialog skip its own
     * dismiss.
     */
    public void dismiss() {
        if (!ValidateUtils.isNullStr(dialog)) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
