/*
 * Builds pie chart data for error counts, event counts and metric values from a JSON request. Each
 * public method chooses a path by "hasRunTime". The Standard variant runs one grouped query per
 * window in runTimeList and sums the results per key, while the Original variant runs a single
 * query over start and end. optimizeData then drops zero-valued keys, and the resulting object is
 * wrapped as element 0 of a JSONArray passed to the matching PieChart draw method. Any
 * JSONException or DataServerException is logged, and the public method then returns null.
 */
package com.draredor.view.template;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.template.chart.PieChart;
import com.draredor.view.template.chart.PieCreateQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplatePieChartUtil {

	/**
	 * A missing "hasRunTime" flag throws JSONException, so the result is null.
	 */
	public static JSONObject createPieChartError(JSONObject json, TemplateServiceUtil serviceUtil) {
		try {
			JSONArray list = new JSONArray();
			if(json.getBoolean("hasRunTime")) {
				list = createPieChartErrorStandard(json, serviceUtil);
			} else {
				list = createPieChartErrorOriginal(json, serviceUtil);
			}

			// If the merged counts have no keys (getNames returns null for an empty object),
			// element 0 is replaced by "none": 0 so the drawer gets a placeholder entry.
			JSONObject item = list.getJSONObject(0);
			if(item == null) {
				list.put(0, new JSONObject().put("none", 0));
			} else {
				String[] keys = JSONObject.getNames(item);
				if(keys == null) {
					list.put(0, new JSONObject().put("none", 0));
				}
			}
			return PieChart.drawPieChartError(json, list, serviceUtil);
		} catch(JSONException e) {
			LogUtil.error(e);
		} catch(DataServerException e) {
			LogUtil.error(e);
		}
		return null;
	}

	/**
	 * Sums error counts over each window of runTimeList. Oids, errorTypes and groupCondition stay
	 * the same for every window; only start and end change.
	 */
	static JSONArray createPieChartErrorStandard(JSONObject json, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oids"));
		short[] errorTypes = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypes"));
		String groupCondition = json.getString("groupCondition");
		// Names are loaded once, before any window is queried.
		serviceUtil.loadName(otype, sid, oidList);

		JSONArray runTimeList = json.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();
		JSONObject total = new JSONObject();
		int len = runTimeList.length();
		for(int i = 0;i < len;i++) {
			JSONObject time = runTimeList.getJSONObject(i);
			long stime = time.getLong("start");
			long etime = time.getLong("end");

			JSONObject data = PieCreateQuery.createPieChartErrorGroupBy(serviceUtil, sid, stime, etime, otype, oidList, errorTypes, groupCondition);
			for(String key : JSONObject.getNames(data)) {
				// Counts add per key across windows. Example: window one gives {A: 2} and window
				// two gives {A: 3, B: 1}, so total becomes {A: 5, B: 1}.
				if(total.has(key)) {
					total.put(key, total.getInt(key) + data.getInt(key));
				} else {
					total.put(key, data.getInt(key));
				}
			}
		}
		// Filtering happens after summing, so only keys whose total over all windows is zero are
		// removed.
		optimizeData(total);
		list.put(total);
		return list;
	}

	// Removes entries whose value is zero.
	private static void optimizeData(JSONObject total) {
		// getNames returns null for an empty object, hence the early return. Keys are taken into
		// an array first, so removing entries inside the loop doesn't disturb the iteration.
		String[] names = JSONObject.getNames(total);
		if(names == null) {
			return;
		}
		for(String name : names) {
			// optDouble falls back to 0 for non-numeric values, so a non-number is removed as
			// well; negative and fractional values stay.
			if(total.optDouble(name, 0) == 0) {
				total.remove(name);
			}
		}
	}

	/**
	 * Single-window form: one grouped query over start and end, filtered and wrapped the same way
	 * as the Standard result.
	 */
	static JSONArray createPieChartErrorOriginal(JSONObject json, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		JSONArray list = new JSONArray();
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oids"));
		short[] errorTypes = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypes"));
		String groupCondition = json.getString("groupCondition");
		serviceUtil.loadName(otype, sid, oidList);

		JSONObject data = PieCreateQuery.createPieChartErrorGroupBy(serviceUtil, sid, stime, etime, otype, oidList, errorTypes, groupCondition);
		optimizeData(data);
		list.put(data);
		return list;
	}

	public static JSONObject createPieChartEvent(JSONObject json, TemplateServiceUtil serviceUtil) {
		try {
			JSONArray list = new JSONArray();
			if(json.getBoolean("hasRunTime")) {
				list = createPieChartEventStandard(json, serviceUtil);
			} else {
				list = createPieChartEventOriginal(json, serviceUtil);
			}
			return PieChart.drawPieChartEvent(json, list);
		} catch(JSONException e) {
			LogUtil.error(e);
		} catch(DataServerException e) {
			LogUtil.error(e);
		}
		return null;
	}

	/**
	 * Uses the same window summing as createPieChartErrorStandard. The event filters (levels,
	 * metric-event inclusion, and the alert and notification flags) are read once and passed
	 * unchanged to each window's query.
	 */
	static JSONArray createPieChartEventStandard(JSONObject json, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oids"));
		short[] errorTypes = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypes"));
		String groupCondition = json.getString("groupCondition");
		serviceUtil.loadName(otype, sid, oidList);

		byte[] eventLevelList = TemplateTypeUtil.getByteList(json.getJSONArray("eventLevelList"));
		boolean includeMetricEvent = json.getBoolean("includeMetricEvent");
		boolean filterByShowAlertFlag = json.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = json.getBoolean("sendExternalNotificationFlag");

		JSONArray runTimeList = json.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();
		JSONObject total = new JSONObject();
		int len = runTimeList.length();
		for(int i = 0;i < len;i++) {
			JSONObject time = runTimeList.getJSONObject(i);
			long stime = time.getLong("start");
			long etime = time.getLong("end");

			JSONObject data = PieCreateQuery.createPieChartEventGroupBy(serviceUtil, sid, stime, etime, otype, oidList, errorTypes, groupCondition, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
			for(String key : JSONObject.getNames(data)) {
				if(total.has(key)) {
					total.put(key, total.getInt(key) + data.getInt(key));
				} else {
					total.put(key, data.getInt(key));
				}
			}
		}
		optimizeData(total);
		list.put(total);
		return list;
	}

	static JSONArray createPieChartEventOriginal(JSONObject json, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oids"));
		short[] errorTypes = TemplateTypeUtil.getShortList(json.getJSONArray("errorTypes"));
		String groupCondition = json.getString("groupCondition");
		serviceUtil.loadName(otype, sid, oidList);

		byte[] eventLevelList = TemplateTypeUtil.getByteList(json.getJSONArray("eventLevelList"));
		boolean includeMetricEvent = json.getBoolean("includeMetricEvent");
		boolean filterByShowAlertFlag = json.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = json.getBoolean("sendExternalNotificationFlag");

		JSONArray list = new JSONArray();

		JSONObject data = PieCreateQuery.createPieChartEventGroupBy(serviceUtil, sid, stime, etime, otype, oidList, errorTypes, groupCondition, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
		optimizeData(data);
		list.put(data);
		return list;
	}

	static JSONArray createPieChartMetricsOriginal(JSONObject json, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long stime = json.getLong("start");
		long etime = json.getLong("end");
		short sid = (short)json.getInt("sid");
		// The interval equals the whole window in minutes, so the query sees a single interval
		// covering the range. Example: a 60-minute window gives intervalInMinute 60.
		long intervalInMinute = (etime - stime) / TemplateTimeUtil.ONE_MINUTE;
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oids"));
		JSONArray list = new JSONArray();
		serviceUtil.loadName(otype, sid, oidList);

		short metrics = (short)json.getInt("metrics");
		byte rowFunction = -1;
		JSONObject data = PieCreateQuery.createPieChartMetricsServeralData(serviceUtil, sid, stime, etime, intervalInMinute, otype, oidList, metrics, rowFunction);
		optimizeData(data);
		list.put(data);
		return list;
	}

	/**
	 * Chooses Standard or Original by "hasRunTime", as for errors and events. The list holds one
	 * object keyed by oid string.
	 */
	public static JSONObject createPieChartMetrics(JSONObject json, TemplateServiceUtil serviceUtil) {
		try {
			JSONArray list = new JSONArray();
			if(json.getBoolean("hasRunTime")) {
				list = createPieChartMetricsStandard(json, serviceUtil);
			} else {
				list = createPieChartMetricsOriginal(json, serviceUtil);
			}
			return PieChart.drawPieChartMetrics(json, list);
		} catch(JSONException e) {
			LogUtil.error(e);
		} catch(DataServerException e) {
			LogUtil.error(e);
		}
		return null;
	}

	public static JSONArray createPieChartMetricsStandard(JSONObject json, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		short sid = (short)json.getInt("sid");
		byte otype = (byte)json.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(json.getJSONArray("oids"));
		serviceUtil.loadName(otype, sid, oidList);

		short metrics = (short)json.getInt("metrics");
		byte rowFunction = -1;

		JSONArray runTimeList = json.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();
		JSONObject total = new JSONObject();

		// Each oid is seeded with 0.0 so getDouble below finds its key. A key in the query result
		// that is not one of the oids makes getDouble throw JSONException.
		for(int oid : oidList) {
			total.put("" + oid, 0.0);
		}

		int len = runTimeList.length();
		for(int i = 0;i < len;i++) {
			JSONObject time = runTimeList.getJSONObject(i);
			long stime = time.getLong("start");
			long etime = time.getLong("end");
			// Each window gets its own interval spanning that window. Example: a 30-minute and a
			// 90-minute window use intervals of 30 and 90.
			long intervalInMinute = (etime - stime) / TemplateTimeUtil.ONE_MINUTE;

			JSONObject data = PieCreateQuery.createPieChartMetricsServeralData(serviceUtil, sid, stime, etime, intervalInMinute, otype, oidList, metrics, rowFunction);
			for(String key : JSONObject.getNames(data)) {
				// Values add across windows. Example: oid 7 returning 1.5 and 2.5 in two windows
				// ends at 4.0.
				total.put(key, total.getDouble(key) + data.getDouble(key));
			}
		}
		// Oids still at zero are removed by optimizeData.
		optimizeData(total);
		list.put(total);
		return list;
	}
}
