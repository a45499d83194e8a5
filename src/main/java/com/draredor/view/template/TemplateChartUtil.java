/*
 * Helpers for chart templates. They quote series names, map a row-function code to a query
 * function name, find the largest series value across a list of data points, and rotate a fixed
 * colour palette.
 */
package com.draredor.view.template;

import com.draredor.view.LogUtil;
import com.draredor.view.dao.json.Collection;
import com.draredor.view.dao.json.QueryBuilder;
import com.draredor.view.util.ClientUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateChartUtil {
	/**
	 * Ten colours written as a JSON array with single-quoted strings, the form getColorList
	 * parses.
	 */
	public static String colorJson = "['#7473bb', '#91caed', '#ffcf00', '#f8b6ac', '#ff8e00', '#ccf2f7', '#9dcb7c', '#69727f', '#0298d5', '#f67073']";

	public static String getTargetList(JSONObject series) {
		String[] keys = JSONObject.getNames(series);
		String result = "";

		// Keys are joined with commas and each is wrapped in single quotes, so names a and b give
		// 'a','b'. Their order follows JSONObject.getNames.
		for (int i = 0; i < keys.length; i++) {
			if (i == 0) {
				result = "'" + keys[i] + "'";
			} else {
				result += ",'" + keys[i] + "'";
			}
		}

		return result;
	}

	private static Collection query(JSONObject jsonObject, long start, long end, long interval) {
		QueryBuilder builder = new QueryBuilder();
		Collection c = new Collection();

		try {
			c = builder.select("$interval", getFunction(jsonObject.getInt("rowFunction"))).sid((short) jsonObject.getInt("sid")).otype((byte) jsonObject.getInt("otype")).mxid((short) jsonObject.getInt("metrics")).oid((short) jsonObject.getInt("oid")).range(start, end, interval).exec();
		} catch (JSONException e) {
			LogUtil.warn(e);
		}

		return c;
	}

	private static String getOtype(int value) {
		return null;
	}

	// 0:avg, 1:sum, 2:max, 3:min, otherwise "func"
	static String getFunction(int i) {
		switch (i) {
		case 0:
			return "$avg";
		case 1:
			return "$sum";
		case 2:
			return "$max";
		case 3:
			return "$min";
		default:
			return "func";
		}
	}

	/**
	 * Only the series' field names are used; each list entry is checked for every name, and the
	 * largest value found is passed on as a float.
	 */
	public static double getMaxValue(JSONArray list, JSONObject series) throws JSONException {
		String[] names = JSONObject.getNames(series);
		// If no value is positive, max stays at Double.MIN_VALUE, the smallest positive double.
		// Missing fields and empty entries give NaN, which never wins the comparison.
		double max = Double.MIN_VALUE;
		for (int i = 0, len = list.length(); i < len; i++) {
			for (int j = 0; j < names.length; j++) {
				double value = list.isNull(i) ? Double.NaN : list.getJSONObject(i).optDouble(names[j]);
				if (max < value) {
					max = value;
				}
			}
		}
		return ClientUtilities.getMaxValue((float) max);
	}

	public static JSONArray getColorList(int colorIndex, String colorJson) throws JSONException {
		JSONArray list = new JSONArray(colorJson);
		JSONArray temp = new JSONArray();
		// The loop copies every colour once, starting at colorIndex modulo the palette size. With
		// ten colours and colorIndex 12, the result begins with the third colour and wraps after
		// the tenth.
		for (int i = 0, count = list.length(); i < count; i++) {
			temp.put(list.getString(colorIndex % count));
			colorIndex++;
		}
		return temp;
	}
}
