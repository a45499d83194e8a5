/*
 * Turns a JSON report request into HTML table markup for top-N lists of errors, events, metrics
 * and services. Each public method builds a styled table and its header cells with DomUtil, takes
 * header labels from the service util's `get` lookups, gathers rows through a private helper, and
 * appends the body that TableChart renders from those rows. When "hasRunTime" is true, a Standard
 * helper runs one query per entry of "runTimeList" and joins the non-empty results into one array
 * with "-" markers. Otherwise an Original helper runs a single query over the request's "start" to
 * "end" range. The error-by-application table always uses its own one-window helper.
 */
package com.draredor.view.template;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.template.chart.TableChart;
import com.draredor.view.template.chart.TableCreateQuery;
import com.draredor.view.ui.util.DomUtil;

import java.util.List;
import java.util.Map;

import jennifer.lang.INTS;
import jennifer.lang.TABLE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTableTopNChartUtil {

	/**
	 * Builds a two-row header. Error type and application each span both rows, and count spans one
	 * column per day. The second row carries an MM/dd label for each of those days.
	 */
	public static String createTableErrorApplicationTopn(JSONObject json, TemplateServiceUtil templateService) throws JSONException, DataServerException {
		String tableCss = json.optString("tableCss", "");
		String thCss = json.optString("thCss", "");

		DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
		table.put("style", tableCss);
		DomUtil thead = table.append("thead");
		DomUtil head = thead.append("tr");
		DomUtil head2 = thead.append("tr"); // 날자
		
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		// Days between start and end, at 86400000 ms per day, counting a partial day as a whole
		// one. For example, a 7-day range of 604800000 ms gives 7. This value becomes the
		// colspan of the count header.
		int timeCount = (int) ((etime - stime + TemplateTimeUtil.ONE_DAY - 1) / TemplateTimeUtil.ONE_DAY);
		
		JSONArray list = new JSONArray();
		// The empty array above is replaced at once. This table ignores "hasRunTime" and always
		// takes rows from the single-window helper.
		list = createTableErrorApplicationTopnStandard(json, templateService);
		
		head.append("th").put("style", thCss + ";width:150px;").put("rowspan", 2).textNode(templateService.get("ui.label.errorType"));
		head.append("th").put("style", thCss + ";width:200px;").put("rowspan", 2).textNode(templateService.get("ui.label.application"));
		head.append("th").put("style", thCss + ";text-align:center;").put("colspan",timeCount).textNode(templateService.get("ui.label.count"));
		
		// Steps one day at a time while below end, so it makes as many cells as the colspan above
		// whenever end is after start. For example, a range of 1.5 days gives timeCount 2 and
		// cells at start and start+1 day. When end equals start, both are zero.
		for(long start=stime;start<etime;start=start+TemplateTimeUtil.ONE_DAY){
			head2.append("th").put("style", thCss + ";text-align:center;").textNode(TemplateTimeUtil.format(start, "MM/dd"));
		}
		
		table.append(TableChart.convertTableErrorApplicationTopn(list, json));
		
		return table.toString();
	}

	/**
	 * Header columns are no, target, error type and count. The rows come from either the
	 * per-period helper or the single-window helper.
	 */
	public static String createTableErrorTopn(JSONObject json, TemplateServiceUtil templateService) throws JSONException, DataServerException {
		String tableCss = json.optString("tableCss", "");
		String thCss = json.optString("thCss", "");

		DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
		table.put("style", tableCss);
		DomUtil thead = table.append("thead");
		DomUtil head = thead.append("tr");
		
		JSONArray list = new JSONArray();
		head.append("th").put("style", thCss + ";width:50px;").textNode(templateService.get("ui.label.no"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.target"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.errorType"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.count"));
		
		// getBoolean throws JSONException when "hasRunTime" is absent, so every request must carry
		// it.
		if (json.getBoolean("hasRunTime")) {
			list = createTableErrorTopnStandard(json, templateService);
		} else {
			list = createTableErrorTopnOriginal(json, templateService);
		}
		table.append(TableChart.convertTableErrorTopn(list, json));
		
		return table.toString();
	}
	
	/**
	 * Reads the report window plus a second window (opStime, opEtime) that is passed separately to
	 * the group-by query. That second window comes from "runTimeValue" when it begins with "1",
	 * and from "buildTime" otherwise. It then loads names for the listed objects and returns the
	 * grouped top-N rows.
	 */
	private static JSONArray createTableErrorApplicationTopnStandard(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		// The cast keeps only the low 16 bits, so for example 70000 would become 4464.
		short sid = (short)json.getInt("sid");
		
		long opStime = 0;
		long opEtime = 0;
		String runTimeValue = json.optString("runTimeValue");
		// optString yields "" when the key is absent, which does not start with "1", so
		// "buildTime" is read instead.
		boolean isRunTime = runTimeValue.startsWith("1");

		if (isRunTime) {
			// 1,start,end
			String[] t2 = runTimeValue.split(",");
			opStime = Long.parseLong(t2[1], 10);
			opEtime = Long.parseLong(t2[2], 10);
		} else {
			String rootBuildTime = json.optString("buildTime");
			// Fields 1 and 2 are parsed as decimal longs. If "buildTime" is absent, the split
			// gives a single empty element and t2[1] throws ArrayIndexOutOfBoundsException. A
			// non-numeric field throws NumberFormatException.
			String[] t2 = rootBuildTime.split(",");
			opStime = Long.parseLong(t2[1], 10);
			opEtime = Long.parseLong(t2[2], 10);
		}
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		// Defaults to 5 rows when "applicationTopN" is absent. The other tables instead require
		// "topn" via getInt.
		int topNCount = json.optInt("applicationTopN", 5);
		t.loadName(otype, sid, oidList);
		
		return TableCreateQuery.createTableErrorApplicationTopnGroupBy(t, sid, stime, etime, opStime, opEtime, otype, oidList, topNCount);
	}
	
	/**
	 * Runs the error top-N query once per period in "runTimeList", with the same sid, object, oid
	 * and error-type filters each time. Names are loaded once before the loop.
	 */
	private static JSONArray createTableErrorTopnStandard(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		JSONArray runTimeList = json.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();
		
		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		short[] errorTypeList = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypeList"));
		int topNCount = json.getInt("topn");
		t.loadName(otype, sid, oidList);
		
		int len = runTimeList.length();
		for (int i = 0; i < len; i++) {
			JSONObject time = runTimeList.getJSONObject(i);
			long stime = time.getLong("start");
			long etime = time.getLong("end");
			JSONArray data = TableCreateQuery.createTableErrorTopnGroupBy(t, sid, stime, etime, otype, oidList, errorTypeList, topNCount);
			
			// Periods with no rows add nothing. A "-" precedes each non-empty result except one
			// from the first period. For example, if period 0 is empty and periods 1 and 2 have
			// rows, the list becomes "-", rows1, "-", rows2.
			if (data.length() > 0) {
				if (i > 0) {
					list.put("-");
				}
				TableChart.appendList(list, data);
			}
		}
		
		return list;
	}
	
	/**
	 * Single-window variant: one error top-N query over "start" to "end", after loading names for
	 * the listed objects.
	 */
	private static JSONArray createTableErrorTopnOriginal(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		short sid = (short)json.getInt("sid");
		
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		short[] errorTypeList = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypeList"));
		int topNCount = json.getInt("topn");
		t.loadName(otype, sid, oidList);
		
		return TableCreateQuery.createTableErrorTopnGroupBy(t, sid, stime, etime, otype, oidList, errorTypeList, topNCount);
	}
	
	/**
	 * Header columns are no, target, event type, metrics, event level and count. The body comes
	 * from TableChart's event conversion.
	 */
	public static String createTableEventTopn(JSONObject json, TemplateServiceUtil templateService) throws JSONException, DataServerException {
		String tableCss = json.optString("tableCss", "");
		String thCss = json.optString("thCss", "");

		DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
		table.put("style", tableCss);
		DomUtil thead = table.append("thead");
		DomUtil head = thead.append("tr");
		
		JSONArray list = new JSONArray();
		head.append("th").put("style", thCss + ";width:50px;").textNode(templateService.get("ui.label.no"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.target"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.eventType"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.metrics"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.eventLevel"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.count"));
		
		if (json.getBoolean("hasRunTime")) {
			list = createTableEventTopnStandard(json, templateService);
		} else {
			list = createTableEventTopnOriginal(json, templateService);
		}
		table.append(TableChart.convertTableEventTopn(list, json));
		
		return table.toString();
	}
	
	/**
	 * Per-period event query. Every filter (metric-event inclusion, error types, event levels and
	 * the two flags) is read once and reused for every period. No loadName call is made on this
	 * path.
	 */
	private static JSONArray createTableEventTopnStandard(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		JSONArray runTimeList = json.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();

		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		boolean includeMetricEvent = json.getBoolean("includeMetricEvent");
		short[] errorTypeList = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypeList"));
		byte[] eventLevelList = TemplateTypeUtil.getByteList(json.getJSONArray("eventLevelList"));
		boolean filterByShowAlertFlag = json.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = json.getBoolean("sendExternalNotificationFlag");
		int topNCount = json.getInt("topn");

		int len = runTimeList.length();
		for (int i = 0; i < len; i++) {
			JSONObject time = runTimeList.getJSONObject(i);
			long stime = time.getLong("start");
			long etime = time.getLong("end");
			JSONArray data = TableCreateQuery.createTableEventTopnGroupBy(t, sid, stime, etime, otype, oidList, includeMetricEvent, errorTypeList, eventLevelList, filterByShowAlertFlag, sendExternalNotificationFlag, topNCount);
			
			// Same marker rule as the error table: "-" goes before a non-empty result from any
			// period after the first.
			if (data.length() > 0) {
				if (i > 0) {
					list.put("-");
				}
				TableChart.appendList(list, data);
			}
		}
		
		return list;
	}
	
	/**
	 * Single-window event query over "start" to "end", using the same filters as the per-period
	 * variant.
	 */
	private static JSONArray createTableEventTopnOriginal(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		short sid = (short)json.getInt("sid");
		
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		boolean includeMetricEvent = json.getBoolean("includeMetricEvent");
		short[] errorTypeList = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypeList"));
		byte[] eventLevelList = TemplateTypeUtil.getByteList(json.getJSONArray("eventLevelList"));
		boolean filterByShowAlertFlag = json.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = json.getBoolean("sendExternalNotificationFlag");
		int topNCount = json.getInt("topn");
		
		return TableCreateQuery.createTableEventTopnGroupBy(t, sid, stime, etime, otype, oidList, includeMetricEvent, errorTypeList, eventLevelList, filterByShowAlertFlag, sendExternalNotificationFlag, topNCount);
	}
	
	/**
	 * Header is no and target, followed by one column per entry of "columns". Those entries are
	 * used as raw label text without a lookup. optJSONArray returns null when "columns" is absent,
	 * so columns.length() would then throw NullPointerException. The column count len is also
	 * handed to the body renderer.
	 */
	public static String createTableMetricsTopn(JSONObject json, TemplateServiceUtil templateService) throws JSONException, DataServerException {
		String tableCss = json.optString("tableCss", "");
		String thCss = json.optString("thCss", "");

		DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
		table.put("style", tableCss);
		DomUtil thead = table.append("thead");

		DomUtil head = thead.append("tr");
		head.append("th").put("style", thCss + ";width:50px;").textNode(templateService.get("ui.label.no"));
		head.append("th").put("style", thCss).textNode(templateService.get("ui.label.target"));
		JSONArray columns = json.optJSONArray("columns");
		int len = columns.length();
		for (int i = 0; i < len; i++) {
			String field = columns.getString(i);
			head.append("th").put("style", thCss).textNode(field);
		}

		table.put("style", tableCss);
		
		JSONArray list;
		if (json.getBoolean("hasRunTime")) {
			list = createTableMetricsTopnStandard(json, templateService);
		} else {
			list = createTableMetricsTopnOriginal(json, templateService);
		}
		table.append(TableChart.convertTableMetricsTopn(list, len, json));
		
		return table.toString();
	}
	
	/**
	 * For each period, first finds the top oids by the main metric, then queries that metric plus
	 * every extra metric for those oids. The condition arrays are shared across periods, but every
	 * slot is rewritten on each pass, so no values carry over between periods.
	 */
	private static JSONArray createTableMetricsTopnStandard(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		JSONArray runTimeList = json.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();

		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		short metrics = (short)json.getInt("metrics");
		byte rowFunction = -1;
		int topNCount = json.getInt("topn");

		short[] addMetrics = TemplateTypeUtil.getShortList(json.getJSONArray("addMetrics"));
		// The returned row-function list is not stored. Every row-function slot below is set to
		// "-1".
		TemplateTypeUtil.getStringList(json.getJSONArray("addRowFunctions"));
		
		// Slot 0 holds the main metric and slots 1..n hold "addMetrics". For example, addMetrics
		// [3, 9] gives metricsCondition [metrics, 3, 9] and arrays of length 3.
		byte[] otypeCondition = new byte[addMetrics.length + 1]; // metrics
		short[] metricsCondition = new short[addMetrics.length + 1]; // metrics
		String[] rowFunctionCondition = new String[addMetrics.length + 1];
		String[] oidCondition = new String[addMetrics.length + 1];

		metricsCondition[0] = metrics;
		rowFunctionCondition[0] = "-1";

		t.loadName(otype, sid, oidList);
		
		int len = runTimeList.length();
		for (int i = 0; i < len; i++) {
			JSONObject time = runTimeList.getJSONObject(i);
			long stime = time.getLong("start");
			long etime = time.getLong("end");
			INTS topnOidList = t.getDbSearchService().findMetricsTopN(sid, stime, etime, otype, oidList, metrics, rowFunction, topNCount);
			int[] topnOids = topnOidList.value;
			// Joins the top oids with a trailing ';'. For example, [12, 7] becomes "12;7;", and an
			// empty top-N gives "".
			String oidStr = "";
			int kLen = topnOids.length;
			for (int k = 0; k < kLen; k++) {
				oidStr += String.valueOf(topnOids[k]) + ';';
			}
			// Each slot gets the same oid string and object type. Only slots after 0 take their
			// metric from addMetrics[j - 1].
			for (int j = 0; j < oidCondition.length; j++) {
				oidCondition[j] = oidStr;
				otypeCondition[j] = otype;
				if (j > 0) {
					metricsCondition[j] = addMetrics[j - 1];
					rowFunctionCondition[j] = "-1";
				}
			}
			
			JSONArray data = TableCreateQuery.createTableMetricsTopnGroupBy(t, sid, stime, etime, topnOids, otypeCondition, oidCondition, metricsCondition, rowFunctionCondition);
			if (data.length() > 0) {
				if (i > 0) {
					list.put("-");
				}
				TableChart.appendList(list, data);
			}
		}
		
		return list;
	}

	/**
	 * Single-window metric variant. It finds the top oids for "start" to "end" and builds the same
	 * condition arrays once. Names are loaded after the top-N lookup but before the group-by
	 * query.
	 */
	private static JSONArray createTableMetricsTopnOriginal(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		short sid = (short)json.getInt("sid");
		
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		short metrics = (short)json.getInt("metrics");
		byte rowFunction = -1;
		int topNCount = json.getInt("topn");
		
		INTS topnOidList = t.getDbSearchService().findMetricsTopN(sid, stime, etime, otype, oidList, metrics, rowFunction, topNCount);
		int[] topnOids = topnOidList.value;
		String oidStr = "";
		int len = topnOids.length;
		for (int i = 0; i < len; i++) {
			oidStr += String.valueOf(topnOids[i]) + ';';
		}
		t.loadName(otype, sid, oidList);
		
		short[] addMetrics = TemplateTypeUtil.getShortList(json.getJSONArray("addMetrics"));
		TemplateTypeUtil.getStringList(json.getJSONArray("addRowFunctions"));

		byte[] otypeCondition = new byte[addMetrics.length + 1]; // metrics
		String[] oidCondition = new String[addMetrics.length + 1];
		short[] metricsCondition = new short[addMetrics.length + 1]; // metrics
		String[] rowFunctionCondition = new String[addMetrics.length + 1];

		metricsCondition[0] = metrics;
		rowFunctionCondition[0] = "-1";
		
		for (int i = 0; i < oidCondition.length; i++) {
			oidCondition[i] = oidStr;
			otypeCondition[i] = otype;
			if (i > 0) {
				metricsCondition[i] = addMetrics[i - 1];
				rowFunctionCondition[i] = "-1";
			}
		}
		
		return TableCreateQuery.createTableMetricsTopnGroupBy(t, sid, stime, etime, topnOids, otypeCondition, oidCondition, metricsCondition, rowFunctionCondition);
	}

	/**
	 * Header is no, followed by one column per "columns" entry. Each label is looked up under
	 * "ui.stats.service." plus the field; for example, "tps" uses "ui.stats.service.tps". Unlike
	 * the metrics table, there is no target column. As there, a missing "columns" makes
	 * columns.length() throw NullPointerException.
	 */
	public static String createTableServiceTopn(JSONObject json, TemplateServiceUtil templateService) throws JSONException, DataServerException {
		String tableCss = json.optString("tableCss", "");
		String thCss = json.optString("thCss", "");

		DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
		table.put("style", tableCss);
		DomUtil thead = table.append("thead");

		DomUtil head = thead.append("tr");
		head.append("th").put("style", thCss + ";width:50px;").textNode(templateService.get("ui.label.no"));
		JSONArray columns = json.optJSONArray("columns");
		int len = columns.length();
		for (int i = 0; i < len; i++) {
			String field = columns.getString(i);
			head.append("th").put("style", thCss).textNode(templateService.get("ui.stats.service." + field));
		}
		
		JSONArray list;
		if (json.getBoolean("hasRunTime")) {
			list = createTableServiceTopnStandard(json, templateService);
		} else {
			list = createTableServiceTopnOriginal(json, templateService);
		}
		table.append(TableChart.convertTableServiceTopn(list, len, columns, json));
		
		return table.toString();
	}
	
	/**
	 * Per period, asks the search service for the top services of type "service", ranked by
	 * "orderFieldName" within the listed oids. The resulting TABLE is turned into a list of maps,
	 * and that list is wrapped as a JSONArray whose entries become JSONObjects. No loadName call
	 * is made on this path.
	 */
	private static JSONArray createTableServiceTopnStandard(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		JSONArray runTimeList = json.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();

		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		byte serviceDBType = (byte)json.getInt("service");
		String orderFieldName = json.getString("orderFieldName");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		int topNCount = json.getInt("topn");

		int len = runTimeList.length();
		for (int i = 0; i < len; i++) {
			JSONObject time = runTimeList.getJSONObject(i);
			long stime = time.getLong("start");
			long etime = time.getLong("end");
			
			TABLE table = t.getDbSearchService().findServiceTopN(sid, stime, etime, otype, serviceDBType, orderFieldName, oidList, topNCount);
			List<Map<String, Object>> result = TableCreateQuery.createTableServiceTopnGroupBy(t, sid, stime, etime, serviceDBType, table);
			// The org.json collection constructor wraps each map as a JSONObject, so TableChart
			// receives objects rather than raw maps.
			JSONArray data = new JSONArray(result);

			// Same marker rule as the other tables: a non-empty result from any period after the
			// first is preceded by "-".
			if (data.length() > 0) {
				if (i > 0) {
					list.put("-");
				}
				TableChart.appendList(list, data);
			}
		}
		
		return list;
	}
	
	/**
	 * Single-window service query over "start" to "end". It returns the converted rows directly,
	 * with no separators.
	 */
	private static JSONArray createTableServiceTopnOriginal(JSONObject json, TemplateServiceUtil t) throws JSONException, DataServerException {
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		short sid = (short)json.getInt("sid");
		
		byte serviceDBType = (byte)json.getInt("service");
		byte otype = (byte)json.getInt("otype");
		String orderFieldName = json.getString("orderFieldName");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oidList"));
		int topNCount = json.getInt("topn");

		TABLE table = t.getDbSearchService().findServiceTopN(sid, stime, etime, otype, serviceDBType, orderFieldName, oidList, topNCount);
		List<Map<String, Object>> result = TableCreateQuery.createTableServiceTopnGroupBy(t, sid, stime, etime, serviceDBType, table);
		return new JSONArray(result);
	}
}
