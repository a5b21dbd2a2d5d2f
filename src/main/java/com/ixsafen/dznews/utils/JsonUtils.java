package com.ixsafen.dznews.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

	/**
	 * Null for null, empty or unparsable text; whole numbers inside maps come back as Integer.
	 */
	public static <T> T jsonToObject(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return JSON.toJSONString(object);
	}
}
