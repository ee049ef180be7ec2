/*
 * Wraps java.util.Base64: encode gives padded standard Base64 with no line breaks, while decode
 * skips line separators.
 */
package com.nortevex.android.utils;

/**
 * 标准 Base64 编解码（RFC 4648）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** 忽略换行等 MIME 分隔字符 */
    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
