/*
 * Loads the properties resource named by ConfigUtils.PROPERTIES through the context's class loader
 * and copies each string entry into a new map.
 */
package com.nortevex.android.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取类路径根下的配置文件 config.properties（ConfigUtils.PROPERTIES）
 */
public class PropertiesUtil {

	/** 文件不存在或读取失败时返回空表 */
	public static Map<String, Object> getProperties(Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		Properties properties = new Properties();
		try (InputStream in = context.getClassLoader().getResourceAsStream(ConfigUtils.PROPERTIES)) {
			// A missing resource gives a null stream, which is skipped, so the map comes back
			// empty.
			if (in != null)
				properties.load(in);
		} catch (IOException e) {
			// The failure is only logged; any entries read before it are still copied below.
			LogUtils.e(e.getMessage(), e, true);
		}
		for (String key : properties.stringPropertyNames())
			map.put(key, properties.getProperty(key));
		return map;
	}
}
