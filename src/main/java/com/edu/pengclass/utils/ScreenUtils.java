/*
 * Singleton that converts dialog sizes from dp to pixels and reads the status bar height, screen
 * height and density from the current resources.
 */
package com.edu.pengclass.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {
    private static ScreenUtils screenUtils;

    public static synchronized ScreenUtils getInstance() {
        if (screenUtils == null) {
            screenUtils = new ScreenUtils();
        }
        return screenUtils;
    }

    /** 对话框宽高，单位 dp */
    public void setDialogWidth(Context context, Dialog dialog, int width, int height) {
        float density = getScreenDensity(context);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // dp times density, rounded by adding 0.5 before truncating: 301 dp at density 2.75 is
        // 827.75, which becomes 828.
        lp.width = (int) (width * density + 0.5f);
        lp.height = (int) (height * density + 0.5f);
        dialog.getWindow().setAttributes(lp);
    }

    /** 状态栏高度（px） */
    public int getStatusHeight(Activity activity) {
        // Looks up the framework's status_bar_height dimension by name; returns 0 when no such
        // resource exists.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 屏幕高度（px） */
    public int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
