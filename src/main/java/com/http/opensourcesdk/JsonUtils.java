/*
 * Parses JSON object text into a HashMap with Gson; JSON numbers become Double values.
 */
package com.http.opensourcesdk;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JsonUtils {
	/** JSON 对象文本 -> Map */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		return new Gson().fromJson(json, HashMap.class);
	}
}
