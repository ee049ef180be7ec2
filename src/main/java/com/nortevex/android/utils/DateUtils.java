/*
 * Returns the current time as a fixed-pattern string in the default time zone; Locale.US keeps the
 * digits ASCII.
 */
package com.nortevex.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/** 当前时间，精确到秒，如 2024-01-31 08:05:09 */
	public static String getCurrTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
