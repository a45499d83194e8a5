package com.draredor.view.ui.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtil {

	/**
	 * Joins the array's values as plain text (strings unquoted) with sep between them.
	 */
	public static String join(JSONArray list, String sep) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = list.length(); i < len; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
