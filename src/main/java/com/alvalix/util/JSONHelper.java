package com.alvalix.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	public static JSONObject prepareNewJSONObject() {
		return new JSONObject();
	}

	public static JSONObject prepareJSONObjectFromString(String jsonString) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A null value leaves the key out.
	 */
	public static void putProperty(JSONObject jsonObject, String key, Object value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when the key is absent. A JSON null gives the text "null".
	 */
	public static String getStringValue(JSONObject jsonObject, String key) {
		return jsonObject.has(key) ? jsonObject.optString(key) : null;
	}
}
