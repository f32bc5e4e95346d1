package com.brinofen.langyi.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * name:JSONUtil
 * fuction:请求报文的 JSON 值
 */
public class JSONUtil {

	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * JSON literal of a String, number, boolean, array or list ("null" for null).
	 */
	public static String object2json(Object obj) {
		return gson.toJson(obj);
	}
}
