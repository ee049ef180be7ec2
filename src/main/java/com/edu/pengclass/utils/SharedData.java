/*
 * Static key-value access to one private SharedPreferences file named by
 * ConfigUtils.SHARED_DATA_NAME. Writes use apply, so they update memory at once and reach disk
 * asynchronously.
 */
package com.edu.pengclass.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortevex.android.utils.ConfigUtils;

/**
 * SharedPreferences 存取（登录信息、联系方式等）
 */
public class SharedData {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(ConfigUtils.SHARED_DATA_NAME, Context.MODE_PRIVATE);
    }

    public static void addString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /** 未保存时返回 "" */
    public static String readString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void addInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** 未保存时返回 0 */
    public static int readInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }
}
