package com.draredor.view.ui.util;

public class StringUtil {

	/**
	 * Joins the values with sep between them; null values are written as "null".
	 */
	public static String join(Object[] values, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}
}
