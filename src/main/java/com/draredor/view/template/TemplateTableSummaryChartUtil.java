/*
 * Builds HTML summary tables of metric values for report templates. Each public method reads
 * column labels and styles from the params JSON and writes the header row with DomUtil. It then
 * stores the within-day time window back into params as startTimeInDay and endTimeInDay, runs the
 * matching private query method, and hands the rows and params to TableChart to render the body.
 * The single-domain path takes its window from runTimeValue or buildTime. The multidomain path
 * uses the whole day, queries each domain separately and merges the results.
 */
package com.draredor.view.template;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.template.chart.TableChart;
import com.draredor.view.template.chart.TableCreateQuery;
import com.draredor.view.ui.util.DomUtil;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTableSummaryChartUtil {

	public static String createTableMetricsSummary(JSONObject params, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		String[] addMetricsText = TemplateTypeUtil.getStringList(params.getJSONArray("addMetricsText"));
		// The result is discarded, but getJSONArray still throws JSONException when
		// "addRowFunctionsText" is absent.
		TemplateTypeUtil.getStringList(params.getJSONArray("addRowFunctionsText"));

		String tableCss = params.optString("tableCss", "");
		String thCss = params.optString("thCss", "");

		DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
		table.put("style", tableCss);

		DomUtil thead = table.append("thead");
		DomUtil head = thead.append("tr");
		// Two fixed columns, time at 150px and target at 80px, come before the metric columns.
		head.append("th", new JSONObject().put("width", "150px")).put("style", thCss).textNode(serviceUtil.get("ui.label.time"));
		head.append("th", new JSONObject().put("width", "80px")).put("style", thCss).textNode(serviceUtil.get("ui.label.target"));
		int len = addMetricsText.length;
		for(int i = 0; i < len; ++i) {
			head.append("th").put("style", thCss).textNode(addMetricsText[i]);
		}

		String runTimeValue = params.getString("runTimeValue");
		String rootBuildTime = params.getString("buildTime");
		long startTimeInDay = 0;
		long endTimeInDay = 0;
		// A runTimeValue starting with "1" supplies the window; otherwise buildTime does. Fields 1
		// and 2 are hours, so "1,9,18" gives 9 × 3,600,000 = 32,400,000 ms and 64,800,000 ms.
		if(runTimeValue.startsWith("1")) {
			String arr[] = runTimeValue.split(",");
			startTimeInDay = Long.parseLong(arr[1], 10) * (1000*60*60);
			endTimeInDay = Long.parseLong(arr[2], 10) * (1000*60*60);

		} else {
			String arr[] = rootBuildTime.split(",");
			startTimeInDay = Long.parseLong(arr[1], 10) * (1000*60*60);
			endTimeInDay = Long.parseLong(arr[2], 10) * (1000*60*60);
		}

		// Written into params because both the private query method and TableChart read the window
		// from there.
		params.put("startTimeInDay", startTimeInDay);
		params.put("endTimeInDay", endTimeInDay);

		JSONArray list = createTableMetricsSummaryOriginal(params, serviceUtil);
		// len tells TableChart how many metric columns follow the fixed ones.
		table.append(TableChart.convertTableMetricsSummary(list, len, params));

		return table.toString();
	}

	public static String createTableMetricsSummaryMultidomain(JSONObject params, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		String[] addMetricsText = TemplateTypeUtil.getStringList(params.getJSONArray("addMetricsText"));
		TemplateTypeUtil.getStringList(params.getJSONArray("addRowFunctionsText"));

		String tableCss = params.optString("tableCss", "");
		String thCss = params.optString("thCss", "");

		DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
		table.put("style", tableCss);

		DomUtil thead = table.append("thead");
		DomUtil head = thead.append("tr");
		// This header has only the target column; the multidomain table has no time column.
		head.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.target"));
		int len = addMetricsText.length;
		for(int i = 0; i < len; ++i) {
			head.append("th").put("style", thCss).textNode(addMetricsText[i]);
		}

		// The values are unused, yet getString still throws JSONException when either key is
		// missing.
		params.getString("runTimeValue");
		params.getString("buildTime");
		// the whole day
		long startTimeInDay = 0;
		// 86,400 s × 1000 = 86,400,000 ms, which covers the whole day from midnight.
		long endTimeInDay = (60*60*24) *  (1000);

		params.put("startTimeInDay", startTimeInDay);
		params.put("endTimeInDay", endTimeInDay);

		JSONArray list = createTableMetricsSummaryOriginalMultidomain(params, serviceUtil);
		table.append(TableChart.convertTableMetricsSummaryMultidomain(list, len, params));

		return table.toString();
	}

	private static JSONArray createTableMetricsSummaryOriginal(JSONObject params, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long start = params.getLong("start");
		long end = params.getLong("end");
		short sid = (short)params.getInt("sid");

		long stime;
		long etime;
		stime = start;
		etime = end;

		// Start and end are epoch milliseconds, turned into day strings in the default time zone.
		String sdate = new SimpleDateFormat("yyyyMMdd").format(stime);
		String edate = new SimpleDateFormat("yyyyMMdd").format(etime);

		long startTimeInDay = params.getLong("startTimeInDay");
		long endTimeInDay = params.getLong("endTimeInDay");
		long intervalInMinute = 0;
		// intervalInMinute may arrive as a string or a number. "all" gives (end − start) / 1000,
		// so a 9–18h window gives 32,400,000 / 1000 = 32,400.
		if(params.get("intervalInMinute") instanceof String) {
			if("all".equals(params.getString("intervalInMinute"))) {
				intervalInMinute = ((endTimeInDay - startTimeInDay) / 1000);
			} else {
				intervalInMinute = Long.parseLong(params.getString("intervalInMinute"));
			}
		} else {
			intervalInMinute = params.getLong("intervalInMinute");
		}

		byte otype = (byte)params.getInt("otype");
		int maxRow = params.getInt("maxRow");
		int[] oidList = TemplateTypeUtil.getIntList(params.getJSONArray("oidList"));
		short[] addMetrics = TemplateTypeUtil.getShortList(params.getJSONArray("addMetrics"));
		byte[] addRowFunctions = TemplateTypeUtil.getByteList(params.getJSONArray("addRowFunctions"));
		// Every row function is set to -1, whatever the params held; only the array length comes
		// from the input.
		for(int i = 0; i < addRowFunctions.length; ++i) {
			addRowFunctions[i] = -1;
		}
		// Queries the single domain sid for all the ids in oidList.
		return TableCreateQuery.createTableMetricsSummaryGroupBy(serviceUtil, sid, sdate, edate, startTimeInDay, endTimeInDay, intervalInMinute, otype, oidList, addMetrics, addRowFunctions, maxRow);
	}

	private static JSONArray createTableMetricsSummaryOriginalMultidomain(JSONObject params, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long start = params.getLong("start");
		long end = params.getLong("end");
		short sid = (short)params.getInt("sid");

		long stime;
		long etime;
		stime = start;
		etime = end;

		String sdate = new SimpleDateFormat("yyyyMMdd").format(stime);
		String edate = new SimpleDateFormat("yyyyMMdd").format(etime);

		long startTimeInDay = params.getLong("startTimeInDay");
		long endTimeInDay = params.getLong("endTimeInDay");
		long intervalInMinute = 0;
		if(params.get("intervalInMinute") instanceof String) {
			if("all".equals(params.getString("intervalInMinute"))) {
				intervalInMinute = ((endTimeInDay - startTimeInDay) / 1000);
			} else {
				intervalInMinute = Long.parseLong(params.getString("intervalInMinute"));
			}
		} else {
			intervalInMinute = params.getLong("intervalInMinute");
		}

		byte otype = (byte)params.getInt("otype");
		int maxRow = params.getInt("maxRow");
		int[] oidList = TemplateTypeUtil.getIntList(params.getJSONArray("oidList"));
		short[] addMetrics = TemplateTypeUtil.getShortList(params.getJSONArray("addMetrics"));
		byte[] addRowFunctions = TemplateTypeUtil.getByteList(params.getJSONArray("addRowFunctions"));
		for(int i = 0; i < addRowFunctions.length; ++i) {
			addRowFunctions[i] = -1;
		}

		// each entry of oidList is a domain id; query the domain-level summary for each and merge
		int oids[] = new int[] {0};
		JSONArray total = new JSONArray();
		int metricsLength = addMetrics.length;
		int len = oidList.length;
		for(int index = 0; index < len; ++index) {
			// Each oidList entry is used as a domain id.
			short tempSid = (short)oidList[index];
			JSONArray list = TableCreateQuery.createTableMetricsSummaryGroupBy(serviceUtil, tempSid, sdate, edate, startTimeInDay, endTimeInDay, intervalInMinute, otype, oids, addMetrics, addRowFunctions, maxRow);
			// The first domain's result becomes the total and is then merged in place. A later
			// domain with no rows is skipped.
			if(total.length() == 0) {
				total = list;
			} else if(list.length() > 0) {
				caculateTableSummary(total, list, metricsLength);
			}
		}
		return total;
	}

	/**
	 * Merges only row 0 of each array. The names are joined with a comma, e.g. "A" and "B" give
	 * "A,B", and each colN value is added, e.g. 10 + 5 = 15. Rows after the first in list are
	 * ignored, and a missing colN key throws JSONException.
	 */
	private static void caculateTableSummary(JSONArray total, JSONArray list, int metricsLength) throws JSONException {
		JSONObject first = total.getJSONObject(0);
		JSONObject second = list.getJSONObject(0);

		first.put("name", first.getString("name") + "," + second.getString("name"));
		for(int i = 0; i < metricsLength; ++i) {
			String key = "col" + i;
			first.put(key, first.getDouble(key) + second.getDouble(key));
		}
	}

}
