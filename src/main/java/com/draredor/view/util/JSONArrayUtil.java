package com.draredor.view.util;

import org.json.JSONArray;

/**
 * org.json 20090211 has no JSONArray.remove(int); callers take the copy this returns.
 */
public class JSONArrayUtil {

	/**
	 * A new array holding every element of array except the one at index.
	 */
	public static JSONArray remove(JSONArray array, int index) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}
}
