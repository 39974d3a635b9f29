package com.drateto.appwidget;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSONObject read without checked exceptions: missing or wrong-typed values give "" or null.
 */
public class JSONWrapper {

	private JSONObject json;

	public JSONWrapper(JSONObject json) {
		this.json = json != null ? json : new JSONObject();
	}

	/**
	 * The object at index of array (an empty object when there is none).
	 */
	public JSONWrapper(JSONArray array, int index) {
		this(array != null ? array.optJSONObject(index) : null);
	}

	public static String getString(JSONObject json, String key) {
		return json != null ? json.optString(key, "") : "";
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json != null ? json.optJSONArray(key) : null;
	}

	public String getString(String key) {
		return json.optString(key, "");
	}

	public JSONWrapper put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
