/*
 * Copies each top-level key of a JSONObject into a new HashMap, with each value as a string. The
 * map keeps no key order, and a JSONException from getString reaches the caller.
 */
package com.solvorio.jagdaufsicht;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtility {

	// Oberste Ebene eines JSON-Objekts als Map; verschachtelte Werte als JSON-Text
	public static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.getString(key));
		}
		return map;
	}
}
