/*
 * Renders pie charts from a list of rows. Each public method loads the shared template, sets the
 * rows as data, builds one series entry per key of the first row with its value in the label, and
 * takes colors starting from the caller's colorIndex. The result holds the rendered image and a
 * colorIndex equal to the number of series. The error variant also gives the key "none" a
 * localized label.
 */
package com.draredor.view.template.chart;

import com.draredor.view.template.TemplateChartUtil;
import com.draredor.view.template.TemplateServiceUtil;
import com.draredor.view.ui.chart.ChartBuilder;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieChart {
	
	/**
	 * Shared template in relaxed object syntax. The data, series, brush colors and the title
	 * widget at index 0 are replaced on each call, while the legend at index 1 is kept as written.
	 */
	public static String json = ""
			+ "{"
			+ "width: 756,"
			+ "height : 220,"
			+ "padding : { bottom : 0, left : 0, right : 240 },"
			+ "data : [] ,"
			+ "series : {},"
			+ "brush : { "
			+ "  type : 'pie',"
			+ "	scalable : true, "
			+ "	colors : ['#7473bb', '#91caed', '#ffcf00', '#f8b6ac', '#ff8e00', '#ccf2f7', '#9dcb7c', '#69727f', '#0298d5', '#f67073']"
			+ "},"
			+ "widget : ["
			+ "	{ type : 'title', text : '' },"
			+ "	{ type : 'legend', brush : [0], position : 'right', align : 'start' }"
			+ "]"
			+ "}"
	;
	
	private static String formatNumber(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/**
	 * Zero is returned as "0" without going through DecimalFormat. Other values get grouping and
	 * up to two decimals, so 1234.567 becomes "1,234.57".
	 */
	private static String formatNumber(double value) {
		if( value == 0 ) return "0";
		return formatNumber(value, "#,###.##");
	}

	public static JSONObject drawPieChartMetrics(JSONObject params, JSONArray list) throws JSONException {
		ChartBuilder chart = new ChartBuilder(json);
		chart.set("data", list);

		JSONObject series = new JSONObject();

		// Only the first row's keys become series, so a list like [{"api": 1234.5}] yields one
		// slice labelled "api(1,234.5)". An empty list or an empty first row leaves series empty.
		if( list.length() > 0 ) {
			JSONObject item = list.getJSONObject(0);
			String[] keys = JSONObject.getNames(item);

			if( keys != null ) {
				for (String itemKey : keys) {
					JSONObject it = new JSONObject();
					it.put("text", itemKey + "("+ formatNumber(item.getDouble(itemKey)) +")");
					series.put(itemKey, it);
				}
			}
		}

		chart.set("series", series);
		chart.set("brush.colors", TemplateChartUtil.getColorList( params.getInt("colorIndex"), TemplateChartUtil.colorJson ));
		chart.set("widget.0.text", params.getString("title"));

		JSONObject result = new JSONObject();
		result.put("render", chart.toDataURL());

		String[] names = JSONObject.getNames(series);
		// With no series keys, getNames returns null and colorIndex falls back to 1.
		result.put("colorIndex", names == null ? 1 : names.length);

		return result;
	}

	/**
	 * Performs the same steps as drawPieChartMetrics, line for line.
	 */
	public static JSONObject drawPieChartEvent(JSONObject params, JSONArray list) throws JSONException {
		ChartBuilder chart = new ChartBuilder(json);
		chart.set("data", list);

		JSONObject series = new JSONObject();

		if( list.length() > 0 ) {
			JSONObject item = list.getJSONObject(0);
			String[] keys = JSONObject.getNames(item);

			if( keys != null ) {
				for (String itemKey : keys) {
					JSONObject it = new JSONObject();
					it.put("text", itemKey + "("+ formatNumber(item.getDouble(itemKey)) +")");
					series.put(itemKey, it);
				}
			}
		}

		chart.set("series", series);
		chart.set("brush.colors", TemplateChartUtil.getColorList( params.getInt("colorIndex"), TemplateChartUtil.colorJson ));
		chart.set("widget.0.text", params.getString("title"));

		JSONObject result = new JSONObject();
		result.put("render", chart.toDataURL());

		String[] names = JSONObject.getNames(series);
		result.put("colorIndex", names == null ? 1 : names.length);

		return result;
	}

	public static JSONObject drawPieChartError(JSONObject params, JSONArray list, TemplateServiceUtil serviceUtil) throws JSONException {
		ChartBuilder chart = new ChartBuilder(json);
		chart.set("data", list);

		JSONObject series = new JSONObject();

		// This method expects list to hold at least one row with at least one key.
		JSONObject item = list.getJSONObject(0);
		String[] keys = JSONObject.getNames(item);

		for (String itemKey : keys) {
			JSONObject it = new JSONObject();

			// The key "none" is labelled with the ui.label.error.no text from serviceUtil instead
			// of a name and count.
			if("none".equals(itemKey)) {
				it.put("text", serviceUtil.get("ui.label.error.no"));
			} else {
				it.put("text", itemKey + "("+ formatNumber(item.getDouble(itemKey)) +")");
			}

			series.put(itemKey, it);
		}

		chart.set("series", series);
		chart.set("brush.colors", TemplateChartUtil.getColorList( params.getInt("colorIndex"), TemplateChartUtil.colorJson ));
		chart.set("widget.0.text", params.getString("title"));

		JSONObject result = new JSONObject();
		result.put("render", chart.toDataURL());
		result.put("colorIndex", JSONObject.getNames(series).length);

		return result;
	}
}
