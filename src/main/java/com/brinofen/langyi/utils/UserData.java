package com.brinofen.langyi.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * name:UserData
 * fuction:读取即时消息附带的 user data。发送方把它写成一个 JSON 对象，
 * 如 {"contact_user":"张三","user_mobile":"13800000000"}
 */
public class UserData {

	private static UserData instance;

	public static synchronized UserData getInstance() {
		if (instance == null) {
			instance = new UserData();
		}
		return instance;
	}

	/** The value under key as text, or null (no such key, or no JSON object). */
	public String getResultByKey(String userData, String key) {
		JsonObject obj = parse(userData);
		JsonElement value = obj == null ? null : obj.get(key);
		return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	public boolean containsKey(String userData, String key) {
		JsonObject obj = parse(userData);
		return obj != null && obj.has(key);
	}

	private JsonObject parse(String userData) {
		if (TextUtil.isEmpty(userData)) {
			return null;
		}
		try {
			JsonElement e = JsonParser.parseString(userData);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
