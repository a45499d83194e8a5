/*
 * Renders JSON report data as the body of HTML tables. Each convert method builds a "tbody"
 * DomUtil, adds rows for list entries, and styles every cell with the "tdCss" option from o. The
 * "isSample" option caps the number of rows at SAMPLE_COUNT and picks the placeholder that
 * empty(o) returns. In most methods a String entry in the list stands for a separator row and not
 * for data. Numeric text goes through TemplateServiceUtil.number, and a result of "-1" shows as
 * blank. appendList, add, mergeArray and toJSON build the JSONArray inputs.
 */
package com.draredor.view.template.chart;

import com.draredor.view.template.TemplateServiceUtil;
import com.draredor.view.ui.util.DomUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableChart {
	/**
	 * Row cap in sample mode. With isSample true, a 25-entry list renders 10 rows and a 4-entry
	 * list renders 4.
	 */
	public static final int SAMPLE_COUNT = 10;

	/**
	 * This is the placeholder text for missing values. Sample mode uses plain spaces, and normal
	 * output uses the literal "&nbsp;".
	 */
	public static String empty(JSONObject o) {
		// A missing "isSample" key counts as false, so the "&nbsp;" placeholder is the default.
		boolean isSample = o.optBoolean("isSample", false);
		if (isSample) {
			return "    ";
		} else {
			return "&nbsp;";
		}
	}

	public static DomUtil convertTable(JSONArray list, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		// Picks the sample cap or the full length, then clamps it to the list size so get(i) never
		// runs past the end. For example, isSample with 3 entries gives min(10, 3) = 3.
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			// A String entry gives a single tiny spacer cell and its text is ignored. Every other
			// entry must be a JSONArray, or getJSONArray throws.
			if (list.get(i) instanceof String) {
				tr.append("td").put("style", "font-size:1px;height:2px;");
			} else {
				JSONArray row = list.getJSONArray(i);
				int rowLength = row.length();
				for (int rowIndex = 0; rowIndex < rowLength; rowIndex++) {
					// JSON null or a missing index falls back to the placeholder before
					// formatting.
					String value = TemplateServiceUtil.number(row.optString(rowIndex, empty(o)));
					// The cell is still appended when blanked, so the columns stay aligned.
					if ("-1".equals(value)) {
						value = "";
					}
					tr.append("td").put("style", tdCss).textNode(value);
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableForComparePivot(JSONArray list, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		// The "metrics" array is required (getJSONArray throws without it), and its length is how
		// many rows each name cell spans.
		int rowspan = o.getJSONArray("metrics").length();
		// lastName carries across rows, spacer rows included, so consecutive rows with the same
		// first column share one name cell.
		String lastName = "";
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				tr.append("td").put("style", "font-size:1px;height:2px;");
			} else {
				JSONArray row = list.getJSONArray(i);
				// The leading " ;" closes whatever tdCss ends with before the border rule is
				// added.
				String borderCss = " ;border-top:1px solid #dedede;";
				int colLength = row.length();
				for (int colIndex = 0; colIndex < colLength; colIndex++) {
					if (colIndex == 0) {
						String targetName = row.optString(colIndex, empty(o));
						// Trace with 3 metrics and rows [A,m1,..], [A,m2,..], [A,m3,..], [B,..].
						// The first A row writes "A" with rowspan 3 and a top border. The next two
						// A rows skip the name cell, and "B" starts a new bordered group. The
						// layout lines up only when each name's rows are consecutive and there are
						// exactly as many as the metrics count.
						if (!lastName.equals(targetName)) {
							tr.append("td").put("style", tdCss + borderCss)
									.put("rowspan", rowspan).put("align", "center").textNode(targetName);
							lastName = targetName;
						} else {
							// Column 0 runs first, so clearing borderCss here leaves every later
							// cell in this row without the top border.
							borderCss = "";
						}
					} else if (colIndex == 1) {
						tr.append("td").put("style", tdCss + borderCss)
								.textNode(row.optString(colIndex, empty(o)));
					} else {
						// Columns 2 and up hold numbers and are right-aligned; column 1 is a label
						// and is shown unformatted.
						String value = TemplateServiceUtil.number(row.optString(colIndex, empty(o)));

						if ("-1".equals(value)) {
							value = "";
						}
						tr.append("td").put("style", tdCss + borderCss).put("align", "right")
								.textNode(value);
					}
				}
			}
		}
		return tbody;
	}

	/**
	 * append JSON array data list
	 * 
	 * @param list
	 *            target list
	 * @param data
	 *            join data
	 * @throws JSONException
	 */
	public static void appendList(JSONArray list, JSONArray data) throws JSONException {

		// Copies data's elements onto the end of list in order. list is changed in place and data
		// is only read.
		int len = data.length();

		for (int i = 0; i < len; i++) {
			list.put(data.get(i));
		}
	}

	public static void add(JSONArray list, JSONObject data) throws JSONException {
		list.put(data);
	}

	public static JSONArray mergeArray(JSONArray... arrs) throws JSONException {
		JSONArray result = new JSONArray();

		int index = 0;
		for (JSONArray arr : arrs) {
			// The first array is copied whole, and each later array skips its index 0. For
			// example, [h,a,b] and [h,c] merge to [h,a,b,c]. A later array of length 1 adds
			// nothing, and no arguments gives an empty array.
			for (int i = index == 0 ? 0 : 1; i < arr.length(); i++) {
				result.put(arr.get(i));
			}
			index++;
		}
		return result;
	}

	public static JSONArray toJSON(List<Map<String, Object>> eventList)
		{
			// JSONArray's collection constructor wraps each map as a JSONObject, so the event
			// methods can read fields by key.
			return new JSONArray(eventList);
	}

	public static DomUtil convertTableEvent(JSONArray list, JSONObject o)
			throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				// A String entry becomes one empty cell spanning 6 columns instead of the detail
				// cells.
				tr.append("td", new JSONObject().put("colspan", 6)).put("style", tdCss);
			} else {
				JSONObject item = list.getJSONObject(i);
				// "time" is read with getString, so an item without it throws. The text columns
				// fall back to the placeholder.
				tr.append("td").put("style", tdCss).textNode(item.getString("time"));
				tr.append("td").put("style", tdCss).entityNode(item.optString("name", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("errorTypeName", empty(o)));
				tr.append("td").put("style", tdCss).entityNode(item.optString("mxidName", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("eventLevelName", empty(o)));
				tr.append("td").put("style", tdCss).entityNode(item.optString("message", empty(o)));

				// The value cell always gets the placeholder first. A second text node is added
				// only when the formatted value isn't "-1".
				DomUtil td =
						tr.append("td", new JSONObject().put("align", "right")).put("style", tdCss)
								.textNode(empty(o));
				// number format check
				String value = TemplateServiceUtil.number(item.getString("value"));

				if (!"-1".equals(value)) {
					td.textNode(value);
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableEventCount(JSONArray list, JSONObject o)
			throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				tr.append("td", new JSONObject().put("colspan", 6)).put("style", tdCss);
			} else {
				// Same layout as convertTableEvent but without the message column, and the number
				// comes from "count".
				JSONObject item = list.optJSONObject(i);
				tr.append("td").put("style", tdCss).textNode(item.getString("time"));
				tr.append("td").put("style", tdCss).entityNode(item.optString("name", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("errorTypeName", empty(o)));
				tr.append("td").put("style", tdCss).entityNode(item.optString("mxidName", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("eventLevelName", empty(o)));

				DomUtil td =
						tr.append("td", new JSONObject().put("align", "right")).put("style", tdCss)
								.textNode(empty(o));
				// number format check
				String value = TemplateServiceUtil.number(item.getString("count"));

				if (!"-1".equals(value)) {
					td.textNode(value);
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableError(JSONArray list, JSONObject o)
			throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				// Error rows have a serviceName column and no event level, and a String entry
				// spans 5 columns.
				tr.append("td", new JSONObject().put("colspan", 5)).put("style", tdCss);
			} else {
				JSONObject item = list.getJSONObject(i);
				tr.append("td").put("style", tdCss).textNode(item.getString("time"));
				tr.append("td").put("style", tdCss).entityNode(item.optString("name", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("errorTypeName", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("serviceName", empty(o)));
				DomUtil td =
						tr.append("td", new JSONObject().put("align", "right")).put("style", tdCss)
								.textNode(empty(o));
				// number format check
				String value = TemplateServiceUtil.number(item.getString("value"));

				if (!"-1".equals(value)) {
					td.textNode(value);
				}
			}
		}
		return tbody;
	}
	public static DomUtil convertTableErrorCount(JSONArray list, JSONObject o)
			throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				// Three text columns plus the count, and a String entry spans 4 columns.
				tr.append("td", new JSONObject().put("colspan", 4)).put("style", tdCss);
			} else {
				JSONObject item = list.optJSONObject(i);
				tr.append("td").put("style", tdCss).textNode(item.getString("time"));
				tr.append("td").put("style", tdCss).entityNode(item.optString("name", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("errorTypeName", empty(o)));
				DomUtil td =
						tr.append("td", new JSONObject().put("align", "right")).put("style", tdCss)
								.textNode(empty(o));
				// number format check
				String value = TemplateServiceUtil.number(item.getString("count"));

				if (!"-1".equals(value)) {
					td.textNode(value);
				}
			}
		}
		return tbody;
	}
	public static DomUtil convertTableErrorCountRate(JSONArray list, JSONObject o)
			throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		// Both variant styles add their rule after tdCss, joined with ";".
		String borderTdCss = tdCss + ";border-bottom:1px solid #dedede;";
		String lastTdCss = tdCss + ";font-weight:bold;";
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		// When "showRate" is false, each row has only the type and count cells.
		boolean showRate = o.optBoolean("showRate", true);
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			// last row is bold, the row before it gets a bottom border
			String style = tdCss;
			// With len 5, rows 0 to 2 use tdCss, row 3 gets the bottom border and row 4 is bold.
			// With len 1, only the bold style is used.
			if(i==len-1){
				style = lastTdCss;
			} else if(i==len-2){
				style = borderTdCss;
			}
			// Each entry is read as an object, and "count" and "rate" are required by getString.
			// The count is shown as number returns it, with no "-1" blanking.
			JSONObject item = list.optJSONObject(i);
			tr.append("td").put("style", style)
					.entityNode(item.optString("errorTypeName", empty(o)));
			tr.append("td", new JSONObject().put("align", "right")).put("style", style)
					.textNode(TemplateServiceUtil.number(item.getString("count")));
			if(showRate)
			    tr.append("td", new JSONObject().put("align", "right")).put("style", style)
					.textNode(item.getString("rate"));
		}
		return tbody;
	}

	public static DomUtil convertTableErrorApplicationTopn(JSONArray list, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			JSONArray item = list.optJSONArray(i);
			// Each entry is an array. A JSONObject at index 0 starts a group whose type cell spans
			// "applicationCount" rows, and the following rows have null or a non-object there. For
			// example, [{errorTypeName:E, applicationCount:2}, "app1", 5, 0] then [null, "app2",
			// 3] share one E cell.
			if (!item.isNull(0) && item.get(0) instanceof JSONObject) {
				JSONObject errorInfo = item.getJSONObject(0);
				tr.append("td", new JSONObject().put("rowspan", errorInfo.getInt("applicationCount"))).put("style", tdCss)
						.textNode(errorInfo.getString("errorTypeName"));
			}
			tr.append("td").put("style", tdCss).entityNode(item.optString(1, ""));
			int columnLength = item.length();
			// Index 1 is the name, and indexes 2 and up are counts.
			for(int start = 2; start < columnLength; start++) {
				DomUtil td = tr.append("td", new JSONObject().put("align", "right")).put("style", tdCss);
				int number = item.optInt(start, 0);
				// Zero, negative or non-numeric counts (optInt gives 0) leave the cell empty but
				// keep it in place.
				if(number > 0) {
					td.textNode(TemplateServiceUtil.number(number));
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableErrorTopn(JSONArray list, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				tr.append("td", new JSONObject().put("colspan", 4)).put("style", tdCss);
			} else {
				JSONObject item = list.optJSONObject(i);
				// The rank comes from the list index, so spacer entries take ranks too. A spacer
				// at index 0 makes the first data row rank 2.
				tr.append("td").put("style", tdCss).textNode("" + (i + 1));
				tr.append("td").put("style", tdCss).textNode(item.optString("name", empty(o)));
				tr.append("td").put("style", tdCss)
						.entityNode(item.optString("errorTypeName", empty(o)));
				DomUtil td =
						tr.append("td", new JSONObject().put("align", "right")).put("style", tdCss)
								.textNode(empty(o));
				// number format check
				String value = TemplateServiceUtil.number(item.getString("count"));

				if (!"-1".equals(value)) {
					td.textNode(value);
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableEventTopn(JSONArray list, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				tr.append("td", new JSONObject().put("colspan", 4)).put("style", tdCss);
			} else {
				JSONObject item = list.optJSONObject(i);
				tr.append("td").put("style", tdCss).textNode(i+1 + "");
				tr.append("td").put("style", tdCss).entityNode(item.optString("name", empty(o)));
				tr.append("td").put("style", tdCss).entityNode(item.optString("errorTypeName", empty(o)));
				// mxidName and eventLevelName are required by getString, unlike the other text
				// columns.
				tr.append("td").put("style", tdCss).entityNode(item.getString("mxidName"));
				tr.append("td").put("style", tdCss).entityNode(item.getString("eventLevelName"));
				DomUtil td =
						tr.append("td", new JSONObject().put("align", "right")).put("style", tdCss)
								.textNode(empty(o));
				// number format check
				String value = TemplateServiceUtil.number(item.getString("count"));

				if (!"-1".equals(value)) {
					td.textNode(value);
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableMetricsTopn(JSONArray list, int columns, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for(int i = 0; i < len; i++) {
			DomUtil tr = tbody.append("tr");
			if (list.get(i) instanceof String) {
				// columns is used only for this spacer width, which covers the rank cell plus the
				// item's cells.
				tr.append("td", new JSONObject().put("colspan", columns+2)).put("style", tdCss);
			} else {
				JSONArray item = list.optJSONArray(i);
				tr.append("td").put("style", tdCss).textNode(i + 1 + "");
				int jLen = item.length();
				for(int j = 0; j < jLen; j++) {
					String value = item.optString(j, empty(o));
					// Index 0 is a label kept as is, and later indexes are numbers that get
					// formatted.
					if(j > 0) {
						value = TemplateServiceUtil.number(value);
					}
					if ("-1".equals(value)) {
						value = "";
					}
				tr.append("td").put("style", tdCss).textNode(value);
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableServiceTopn(JSONArray list, int columnLength, JSONArray columns, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr  = tbody.append("tr");
			// Two rows are appended for every entry, String entries included, where the second row
			// stays empty.
			DomUtil tr2 = tbody.append("tr");
			if (list.get(i) instanceof String) {
				tr.append("td", new JSONObject().put("colspan", columnLength+2)).put("style", tdCss);
			} else {
				JSONObject item = list.optJSONObject(i);
				// The rank cell spans both rows. The name fills the rest of the first row, and the
				// second row holds one cell per column.
				tr.append("td", new JSONObject().put("rowspan", 2)).put("style", tdCss).textNode(i+1 + "");
				tr.append("td", new JSONObject().put("colspan", columnLength)).put("style", tdCss).entityNode(item.optString("name", empty(o)));
				// Reads columns[0 .. columnLength-1] as keys into item, so columns needs at least
				// columnLength entries for the keys to be meaningful.
				for(int j = 0, jLen = columnLength; j < jLen; j++) {
					String col = columns.optString(j);
					// serviceHash and xtype are identifiers, so they are shown raw instead of
					// being formatted.
					if("serviceHash".equals(col) || "xtype".equals(col)) {
						tr2.append("td").put("style", tdCss).textNode(item.optString(col, empty(o)));
					} else {
						String value = TemplateServiceUtil.number(item.optString(col, empty(o)));
						if ("-1".equals(value)) {
							value = "";
						}
						tr2.append("td").put("style", tdCss).textNode(value);
					}
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableMetricsSummary(JSONArray list, int metricsLength, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr  = tbody.append("tr");
			if (list.get(i) instanceof String) {
				tr.append("td", new JSONObject().put("colspan", metricsLength+2)).put("style", tdCss);
			} else {
				JSONObject item = list.optJSONObject(i);
				tr.append("td").put("style", tdCss).textNode(item.optString("time", empty(o)));
				tr.append("td").put("style", tdCss).entityNode(item.optString("name", empty(o)));
				for(int j = 0, jLen = metricsLength; j < jLen; j++) {
					// Metric values are stored under keys "col0", "col1" and so on. With
					// metricsLength 3, a row has time, name, col0, col1 and col2, which is 5
					// cells, matching the spacer colspan of metricsLength+2.
					String value = TemplateServiceUtil.number(item.optString("col" + j, empty(o)));
					if ("-1".equals(value)) {
						value = "";
					}
					tr.append("td").put("style", tdCss).textNode(value);
				}
			}
		}
		return tbody;
	}

	public static DomUtil convertTableMetricsSummaryMultidomain(JSONArray list, int metricsLength, JSONObject o) throws JSONException {
		DomUtil tbody = new DomUtil("tbody");
		String tdCss = o.optString("tdCss", "");
		int len = o.optBoolean("isSample", false) ? SAMPLE_COUNT : list.length();
		if (list.length() < len) {
			len = list.length();
		}
		for (int i = 0; i < len; i++) {
			DomUtil tr  = tbody.append("tr");
			if (list.get(i) instanceof String) {
				tr.append("td", new JSONObject().put("colspan", metricsLength+2)).put("style", tdCss);
			} else {
				JSONObject item = list.optJSONObject(i);
				// Same as convertTableMetricsSummary but without the time cell: a row is the name
				// followed by the metric columns.
				tr.append("td").put("style", tdCss).entityNode(item.optString("name", empty(o)));
				for(int j = 0, jLen = metricsLength; j < jLen; j++) {
					String value = TemplateServiceUtil.number(item.optString("col" + j, empty(o)));
					if ("-1".equals(value)) {
						value = "";
					}
					tr.append("td").put("style", tdCss).textNode(value);
				}
			}
		}
		return tbody;
	}
}
