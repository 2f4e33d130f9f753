/*
 * Turns a JSON array string into a list of objects of the given class, converting each element
 * with Gson and keeping array order.
 */
package com.bridetra.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

	/**
	 * 把JSON数组解析成对象列表
	 */
	public static <T> List<T> parseJsonArrayWithGson(String json, Class<T> cls) {
		Gson gson = new Gson();
		List<T> list = new ArrayList<T>();
		// Throws if the text is not a JSON array, for example an object or a bare value.
		JsonArray array = JsonParser.parseString(json).getAsJsonArray();
		for (JsonElement element : array) {
			list.add(gson.fromJson(element, cls));
		}
		return list;
	}
}
