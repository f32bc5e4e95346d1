package com.brinofen.phone.core.voice.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the SDK's request parameters: keys kept in the order added, one value each.
 */
public class CCPParameters {

	private final ArrayList<String> keys = new ArrayList<String>();
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	/**
	 * A key added again keeps its place and takes the new value. Null values are allowed.
	 */
	public void add(String key, Object value) {
		if (!values.containsKey(key)) {
			keys.add(key);
		}
		values.put(key, value);
	}

	/**
	 * True when every key is non-empty.
	 */
	public boolean validate() {
		for (String key : keys) {
			if (TextUtils.isEmpty(key)) {
				return false;
			}
		}
		return true;
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void clear() {
		keys.clear();
		values.clear();
	}
}
