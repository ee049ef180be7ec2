/*
 * Writes error-level messages to the Android log under one tag from ConfigUtils, only when show is
 * true.
 */
package com.nortevex.android.utils;

import android.util.Log;

/**
 * 错误级别日志，show 为 false 时不输出
 */
public class LogUtils {
	private static final String	TAG	= ConfigUtils.JSD_FILENAME_LOG;

	public static void e(String msg, boolean show) {
		// String.valueOf turns a null message into the text null.
		if (show)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr, boolean show) {
		if (show)
			Log.e(TAG, String.valueOf(msg), tr);
	}
}
