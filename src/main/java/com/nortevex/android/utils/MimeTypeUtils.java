/*
 * Gives the MIME type for the text after a path's last dot, using Android's MimeTypeMap, or
 * application/octet-stream when there is no dot or no match.
 */
package com.nortevex.android.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {
	private MimeTypeUtils() {
	}

	public static String getMimeType(String path) {
		String type = "application/octet-stream";
		int dotIndex = path.lastIndexOf(".");
		if (dotIndex != -1) {
			String endName = path.substring(dotIndex + 1);
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String t = map.getMimeTypeFromExtension(endName);
			// 未知扩展名时保留默认类型
			if (t != null) {
				type = t;
			}
		}
		return type;
	}

}
