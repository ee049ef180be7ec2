/*
 * Singleton that reads and resets the logged-in user's stored state in SharedData.
 */
package com.edu.pengclass.utils;

import android.content.Context;

import com.edu.pengclass.PengClassApplication;

/**
 * 当前用户信息
 */
public class UserUtils {
    private static UserUtils userUtils;

    public static synchronized UserUtils getInstance() {
        if (userUtils == null) {
            userUtils = new UserUtils();
        }
        return userUtils;
    }

    /** 登录用户 id；未登录为 "0" */
    public String getUid() {
        // readInt returns 0 when nothing is stored, so an absent id comes back as "0".
        return String.valueOf(SharedData.readInt(PengClassApplication.getInstance(), "mobileuserId"));
    }

    /** 清除登录状态（用户 id、VIP 天数、token），保留手机号供下次登录填入 */
    public void clearUserInfo(Context context) {
        // Values are reset rather than removed; the empty token makes NetRequest send no token
        // header.
        SharedData.addInt(context, "mobileuserId", 0);
        SharedData.addInt(context, "vipDay", 0);
        SharedData.addString(context, "loginToken", "");
    }
}
