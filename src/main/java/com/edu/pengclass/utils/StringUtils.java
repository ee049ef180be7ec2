/*
 * Formats a count of seconds as a clock string.
 */
package com.edu.pengclass.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    /** 秒数转为 mm:ss，满一小时为 hh:mm:ss */
    public static String formatTimeStr(int seconds) {
        // 3725 gives 01:02:05 and 125 gives 02:05; Locale.US keeps the digits ASCII.
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
