/*
 * Thin pass-throughs to android.util.Log, giving call sites one place for info and debug logging.
 */
package com.edu.pengclass.utils;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
