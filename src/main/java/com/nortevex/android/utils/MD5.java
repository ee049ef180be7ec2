/*
 * Hashes a string's bytes in the ConfigUtils.STR_CODE charset with MD5 and returns lowercase hex;
 * checked exceptions become IllegalStateException.
 */
package com.nortevex.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	/** UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(ConfigUtils.STR_CODE));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
