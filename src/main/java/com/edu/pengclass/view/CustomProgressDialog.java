/*
 * Loading dialog built by createDialog with a fixed style and layout, centered in its window. The
 * frame animation on loadingImageView starts from onWindowFocusChanged, once the window has been
 * attached. setMessage updates the text view and returns the dialog for chaining.
 */
package com.edu.pengclass.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.pengclass.R;

/**
 * 等待加载对话框：布局customprogressdialog，loadingImageView的帧动画在窗口获得焦点时开始
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 创建对话框（未显示）
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gaining or losing; a missing image view or a background that
        // is not an AnimationDrawable is ignored.
        ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * 设置提示内容
     */
    public CustomProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return this;
    }
}
