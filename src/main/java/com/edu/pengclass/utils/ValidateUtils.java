/*
 * Static input checks built on regular expressions and a blank-string test.
 */
package com.edu.pengclass.utils;

/**
 * 校验工具
 */
public class ValidateUtils {

    /** null 或空白字符串为空；其他对象（如集合）只有为 null 时才算空 */
    public static boolean isNullStr(Object obj) {
        return obj == null || (obj instanceof String && ((String) obj).trim().length() == 0);
    }

    /** 手机号：1 开头的 11 位数字 */
    public static boolean isMobileNO(String mobile) {
        // String.matches must cover the whole string, so surrounding spaces or a country prefix
        // fail, and the second digit must be 3 to 9.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** 密码：6-16 位字母或数字 */
    public static boolean isPwd(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }

    /** 是否全为数字 */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }
}
