/*
 * Parses a JSON string into an object of the given class, using a new Gson on each call.
 */
package com.tortero.utils;

import com.google.gson.Gson;

/**
 * json解析
 */
public class JsonUtils {

	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
