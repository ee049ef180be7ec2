/*
 * Singleton UI helper that shows a reused Toast, shows and dismisses a CustomProgressDialog, and
 * hides the soft keyboard. The progress methods take the caller's dialog, which may be null,
 * create it when needed and return it, so callers must keep the returned reference and pass it
 * back next time; stopProgressDialog returns null after dismissing. The four-argument start method
 * makes the window 400 square in landscape and, in portrait, 300 square, shifted by the anchor's
 * layout width and by an offset built from screen, status bar, content and anchor heights.
 */
package com.edu.pengclass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.edu.pengclass.view.CustomProgressDialog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DialogUtils {
    /**
     * One Toast is reused, so a new message replaces the showing one instead of queuing behind it.
     */
    private Toast mToast = null;
    private static DialogUtils dialogUtils;
    private static Lock lock = new ReentrantLock();

    public static DialogUtils getInstance() {
        if (ValidateUtils.isNullStr(dialogUtils)) {
            lock.lock();
            // The check is repeated after locking so two threads that both passed the first check
            // create only one instance.
            if (ValidateUtils.isNullStr(dialogUtils)) {
                dialogUtils = new DialogUtils();
            }
            lock.unlock();
        }
        return dialogUtils;
    }

    public void showToast(Activity activity, String text) {
        if (!ValidateUtils.isNullStr(activity)) {
            if (mToast != null) {
                mToast.setText(text);
            } else {
                mToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }

    /**
     * 显示等待加载对话框
     */
    public CustomProgressDialog startProgressDialog(CustomProgressDialog dialog, Context context) {
        if(ValidateUtils.isNullStr(context)){
            //Activity中已经被回收
               return dialog;
        }
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(context);
            //设置屏幕外点击无效
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在加载");
        }
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // WindowManager.LayoutParams sizes are in pixels, so this is 400 px regardless of screen
        // density.
        lp.width = 400;
        lp.height = 400;
        mWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     *关闭等待加载对话框
     */
    public CustomProgressDialog stopProgressDialog(CustomProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the parameter does not reach the caller; the null return is how the caller
            // learns the dialog is gone.
            dialog = null;
        }
        return dialog;
    }

    /**
     * 显示等待加载对话框
     * anchorView的布局参数和contentView的高度用于计算竖屏时的显示位置
     */
    public CustomProgressDialog startProgressDialog(CustomProgressDialog dialog, Context context,View anchorView,View contentView) {
        // The cast runs before the null check, so context must be an Activity or this throws
        // ClassCastException.
        Activity activity = (Activity) context;
        if(ValidateUtils.isNullStr(context)||activity.isFinishing()){
            //Activity中已经被回收
            dialog= null;
            return dialog;
        }
        //对话框为空时新建
        if (dialog == null) {
            dialog = CustomProgressDialog.createDialog(context);
            //设置屏幕外点击无效
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在加载");
        }

        Window window = dialog.getWindow();
        // anchorView must sit in a RelativeLayout, since its layout params are cast to that type.
        RelativeLayout.LayoutParams anchorParams=(RelativeLayout.LayoutParams)anchorView.getLayoutParams();
        WindowManager.LayoutParams lp = window.getAttributes();

        //判断当前屏幕方向
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)  // (横屏)
        {
            lp.width = 400;
            lp.height = 400;
            window.setAttributes(lp);
        } else   //ORIENTATION_PORTRAIT  (竖屏)
        {
            //取anchorView布局参数的宽高
            int anchorWidth = anchorParams.width;
            int anchorHeight = anchorParams.height;
            lp.x = anchorWidth;
            //获取状态栏和contentView的高度
            int statusHeight=ScreenUtils.getInstance().getStatusHeight(activity);
            // getMeasuredHeight is 0 until contentView has been measured.
            int titleHeight=contentView.getMeasuredHeight();
            //计算dialog的纵向偏移
            int deviation=ScreenUtils.getInstance().getScreenHeight(activity)/2-(statusHeight+titleHeight/2+anchorHeight/2);
            lp.y= -(Math.abs(deviation));
            lp.width = 300;
            lp.height = 300;
            window.setAttributes(lp);
        }
        dialog.show();
        return dialog;
    }
    /**
     * 强制关闭软键盘
     * */
    public void closeSoftKeyBoard(Activity activity) {
        InputMethodManager inputMethodManager;
        // peekDecorView returns null before the window's decor exists, and then nothing is done.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager!=null){
                // Flag 0 hides the keyboard even if the user explicitly opened it.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        }
    }

}
