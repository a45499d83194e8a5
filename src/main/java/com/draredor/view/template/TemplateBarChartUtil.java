/*
 * Builds bar-chart markup for errors, events and metrics from a JSON request object. Each public
 * String method reads start and end, then picks a data path by the hasRunTime flag. The Original
 * path queries the whole range once, with an interval chosen by TemplateTimeUtil. The Standard
 * path runs one query per entry of runTimeList and keeps one bucket from each. The resulting
 * JSONArray goes to the matching BarChart draw method. The Summary variants query each id in oids
 * separately and add the results bucket by bucket into a single series.
 */
package com.draredor.view.template;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.template.chart.BarChart;
import com.draredor.view.template.chart.BarCreateQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateBarChartUtil {

	/**
	 * 에러 막대 그래프
	 * 
	 * @param serviceUtil
	 * @return
	 */
	public static String createBarChartError(JSONObject o, TemplateServiceUtil serviceUtil) {
		// JSON and data-server failures are logged and the method returns null instead of markup,
		// so callers must handle a null chart.
		try {
			JSONArray list = new JSONArray();

			long stime = o.getLong("start");
			long etime = o.getLong("end");

			if (o.getBoolean("hasRunTime")) {
				list = createBarChartErrorStandard(o, serviceUtil);
			} else {
				list = createBarChartErrorOriginal(o, serviceUtil);
			}

			// The outer start and end go to the drawing call even on the hasRunTime path, where
			// the buckets come from the runTimeList windows.
			return BarChart.drawBarChartError(o, list, stime, etime);
		} catch (JSONException e) {
			LogUtil.error(e);
		} catch (DataServerException e) {
			LogUtil.error(e);
		}

		return null;
	}

	/**
	 * Throws rather than logs, so the caller's catch decides the outcome; the same holds for every
	 * JSONArray builder here.
	 */
	public static JSONArray createBarChartErrorOriginal(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long stime = o.getLong("start");
		long etime = o.getLong("end");
		// The interval is picked from the length of the range, then turned into whole minutes for
		// the query; integer division drops any remainder.
		long interval = TemplateTimeUtil.createBarChartInterval(stime, etime);
		// sid and otype are narrowed by cast, so JSON numbers outside the short or byte range wrap
		// silently.
		short sid = (short) o.getInt("sid");
		long intervalInMinute = interval / TemplateTimeUtil.ONE_MINUTE;
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		// oids and errorTypes are converted to primitive arrays once and reused for the query.
		short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));

		return BarCreateQuery.createBarChartErrorGroupBy(serviceUtil, sid, stime, etime, intervalInMinute, otype, oidList, errorTypes);
	}

	public static JSONArray createBarChartErrorStandard(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		short sid = (short) o.getInt("sid");
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));
		JSONArray runTimeList = o.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();

		// Each window is queried with an interval equal to its own length, and only element 0 of
		// the result is kept, giving one entry per window in runTimeList order. A 90-minute window
		// queries with intervalInMinute 90.
		for (int i = 0, len = runTimeList.length(); i < len; i++) {
			JSONObject time = runTimeList.getJSONObject(i);

			long stime = time.getLong("start");
			long etime = time.getLong("end");
			long intervalInMinute = (etime - stime) / TemplateTimeUtil.ONE_MINUTE;

			JSONArray result = BarCreateQuery.createBarChartErrorGroupBy(serviceUtil, sid, stime, etime, intervalInMinute, otype, oidList, errorTypes);
			// opt(0) gives null when the query returned nothing, yet the window still takes its
			// position in the list.
			list.put(result.opt(0));

		}

		return list;
	}

	/**
	 * 이벤트 막대 그래프
	 * 
	 * @param serviceUtil
	 * @return
	 */
	public static JSONArray createBarChartEventOriginal(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long stime = o.getLong("start");
		long etime = o.getLong("end");
		long interval = TemplateTimeUtil.createBarChartInterval(stime, etime);
		short sid = (short) o.getInt("sid");
		long intervalInMinute = interval / TemplateTimeUtil.ONE_MINUTE;
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));
		byte[] eventLevelList = TemplateTypeUtil.getByteList(o.getJSONArray("eventLevelList"));
		// The three flags are passed to the event query unchanged.
		boolean includeMetricEvent = o.getBoolean("includeMetricEvent");
		boolean filterByShowAlertFlag = o.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = o.getBoolean("sendExternalNotificationFlag");

		return BarCreateQuery.createBarChartEventGroupBy(serviceUtil, sid, stime, etime, intervalInMinute, otype, oidList, errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
	}

	public static JSONArray createBarChartEventStandard(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		short sid = (short) o.getInt("sid");
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));
		byte[] eventLevelList = TemplateTypeUtil.getByteList(o.getJSONArray("eventLevelList"));
		boolean includeMetricEvent = o.getBoolean("includeMetricEvent");
		boolean filterByShowAlertFlag = o.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = o.getBoolean("sendExternalNotificationFlag");

		JSONArray runTimeList = o.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();

		for (int i = 0, len = runTimeList.length(); i < len; i++) {
			JSONObject time = runTimeList.getJSONObject(i);

			long stime = time.getLong("start");
			long etime = time.getLong("end");
			long intervalInMinute = (etime - stime) / TemplateTimeUtil.ONE_MINUTE;

			// start and end are read again here and hold the same values as stime and etime.
			JSONArray result = BarCreateQuery.createBarChartEventGroupBy(serviceUtil, sid, time.getLong("start"), time.getLong("end"), intervalInMinute, otype, oidList, errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
			list.put(result.opt(0));
		}

		return list;
	}

	/**
	 * 메트릭스 막대 그래프
	 * 
	 * @param serviceUtil
	 * @return
	 */
	public static String createBarChartMetrics(JSONObject o, TemplateServiceUtil serviceUtil) {
		try {
			JSONArray list = new JSONArray();

			long stime = o.getLong("start");
			long etime = o.getLong("end");

			if (o.getBoolean("hasRunTime")) {
				list = createBarChartMetricsStandard(o, serviceUtil);
			} else {
				list = createBarChartMetricsOriginal(o, serviceUtil);
			}

			// Default rowFunction
			byte rowFunction = -1;
			// rowFunction -1 falls to the default case of getFunction, so func is the field name
			// func; the query and the summing both use that same name.
			String func = TemplateChartUtil.getFunction(rowFunction);
			return BarChart.drawBarChartMetrics(o, list, stime, etime, func);
		} catch (JSONException e) {
			LogUtil.error(e);
		} catch (DataServerException e) {
			LogUtil.error(e);
		}

		return null;
	}

	/**
	 * Same flow as createBarChartMetrics, but the series is the sum over every id in oids rather
	 * than one grouped query.
	 */
	public static String createBarChartMetricsSummary(JSONObject o, TemplateServiceUtil serviceUtil) {
		try {
			JSONArray list = new JSONArray();

			long stime = o.getLong("start");
			long etime = o.getLong("end");

			if (o.getBoolean("hasRunTime")) {
				list = createBarChartMetricsStandardSummary(o, serviceUtil);
			} else {
				list = createBarChartMetricsOriginalSummary(o, serviceUtil);
			}

			// Default rowFunction
			byte rowFunction = -1;
			String func = TemplateChartUtil.getFunction(rowFunction);
			return BarChart.drawBarChartMetrics(o, list, stime, etime, func);
		} catch (JSONException e) {
			LogUtil.error(e);
		} catch (DataServerException e) {
			LogUtil.error(e);
		}

		return null;
	}

	/**
	 * Standard metrics path: one grouped query per runTimeList window for all oids together,
	 * keeping element 0 of each result.
	 */
	public static JSONArray createBarChartMetricsStandard(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		short sid = (short) o.getInt("sid");
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		short metrics = (short) o.getInt("metrics");

		// Default rowFunction
		byte rowFunction = -1;
		String func = TemplateChartUtil.getFunction(rowFunction);

		JSONArray runTimeList = o.getJSONArray("runTimeList");
		JSONArray list = new JSONArray();

		for (int i = 0, len = runTimeList.length(); i < len; i++) {
			JSONObject time = runTimeList.getJSONObject(i);

			long stime = time.getLong("start");
			long etime = time.getLong("end");
			long intervalInMinute = (etime - stime) / TemplateTimeUtil.ONE_MINUTE;

			JSONArray result = BarCreateQuery.createBarChartMetricsGroupBy(serviceUtil, sid, stime, etime, intervalInMinute, otype, oidList, metrics, rowFunction, func);
			list.put(result.opt(0));

		}

		return list;
	}

	/**
	 * 메트릭스 막대 그래프
	 * 
	 * @param serviceUtil
	 * @return
	 * @throws JSONException
	 * @throws DataServerException
	 */
	public static JSONArray createBarChartMetricsStandardSummary(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		short sid = (short) o.getInt("sid");
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		short metrics = (short) o.getInt("metrics");

		// Default rowFunction
		byte rowFunction = -1;
		String func = TemplateChartUtil.getFunction(rowFunction);

		JSONArray runTimeList = o.getJSONArray("runTimeList");
		JSONArray total = new JSONArray();

		// Each value in oids is cast to short and queried as the sid, with the oid filter fixed to
		// the single id 0, so here oids entries act as sids.
		for (int index = 0, oidLength = oidList.length; index < oidLength; index++) {
			short tempSid = (short) oidList[index];
			int[] tempOidList = new int[] { 0 };
			// A fresh list per id collects one bucket per window, as in
			// createBarChartMetricsStandard.
			JSONArray list = new JSONArray();

			for (int i = 0, len = runTimeList.length(); i < len; i++) {
				JSONObject time = runTimeList.getJSONObject(i);

				long stime = time.getLong("start");
				long etime = time.getLong("end");
				long intervalInMinute = (etime - stime) / TemplateTimeUtil.ONE_MINUTE;

				JSONArray result = BarCreateQuery.createBarChartMetricsGroupBy(serviceUtil, tempSid, stime, etime, intervalInMinute, otype, tempOidList, metrics, rowFunction, func);
				list.put(result.opt(0));

			}

			// The first non-empty list becomes total itself, not a copy, and later lists are added
			// into it. With two ids whose values for a window are 4 and 6, total ends with func 10
			// for that window.
			if (total.length() == 0) {
				total = list;
			} else {
				caculateBarMetricsSummary(total, list, func);
			}
		}

		return total;
	}

	/**
	 * Adds each list entry's func value into the total entry at the same index, changing total in
	 * place. Each list entry must be empty or have a numeric func field, or a JSONException is
	 * thrown. Empty or missing list entries are skipped, and an empty total entry takes the list
	 * entry. Buckets are matched by position only.
	 */
	private static void caculateBarMetricsSummary(JSONArray total, JSONArray list, String func) throws JSONException {
		JSONObject first;
		JSONObject second;
		// The loop runs over total's length, so list entries past that length are not added.
		for (int i = 0, len = total.length(); i < len; i++) {
			if (list.isNull(i)) {
				continue;
			}
			second = list.getJSONObject(i);
			if (total.isNull(i)) {
				// A null slot in total takes the list's own object, so later sums change that
				// object as well.
				total.put(i, second);
				continue;
			}
			first = total.getJSONObject(i);

			// Values are added as doubles, so 2.5 plus 4 stores 6.5 under func.
			first.put(func, first.getDouble(func) + second.getDouble(func));
		}
	}

	public static JSONArray createBarChartMetricsOriginal(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long stime = o.getLong("start");
		long etime = o.getLong("end");
		long interval = TemplateTimeUtil.createBarChartInterval(stime, etime);
		short sid = (short) o.getInt("sid");
		long intervalInMinute = interval / TemplateTimeUtil.ONE_MINUTE;
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		short metrics = (short) o.getInt("metrics");

		// Default rowFunction
		byte rowFunction = -1;
		String func = TemplateChartUtil.getFunction(rowFunction);

		// Unlike the Standard path, this one call returns a whole array of buckets across the
		// range.
		return BarCreateQuery.createBarChartMetricsGroupBy(serviceUtil, sid, stime, etime, intervalInMinute, otype, oidList, metrics, rowFunction, func);
	}

	/**
	 * Original summary path: the whole start-to-end range is queried once per id and the arrays
	 * are summed.
	 */
	public static JSONArray createBarChartMetricsOriginalSummary(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
		long stime = o.getLong("start");
		long etime = o.getLong("end");
		long interval = TemplateTimeUtil.createBarChartInterval(stime, etime);
		short sid = (short) o.getInt("sid");
		long intervalInMinute = interval / TemplateTimeUtil.ONE_MINUTE;
		byte otype = (byte) o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oids"));
		short metrics = (short) o.getInt("metrics");

		// Default rowFunction
		byte rowFunction = -1;
		String func = TemplateChartUtil.getFunction(rowFunction);

		JSONArray total = new JSONArray();

		// Each entry of oids is queried as a sid with oid filter {0}, over the same range and
		// interval. Every list therefore has the bucket layout chosen for that range, and the
		// lists line up by position.
		for (int index = 0, oidLength = oidList.length; index < oidLength; index++) {
			short tempSid = (short) oidList[index];
			int[] tempOidList = new int[] { 0 };

			JSONArray list = BarCreateQuery.createBarChartMetricsGroupBy(serviceUtil, tempSid, stime, etime, intervalInMinute, otype, tempOidList, metrics, rowFunction, func);

			if (total.length() == 0) {
				total = list;
			} else {
				caculateBarMetricsSummary(total, list, func);
			}
		}

		return total;
	}

	/**
	 * 이벤트 막대 그래프
	 * 
	 * @param serviceUtil
	 * @return
	 */
	public static String createBarChartEvent(JSONObject o, TemplateServiceUtil serviceUtil) {
		try {
			JSONArray list = new JSONArray();

			long stime = o.getLong("start");
			long etime = o.getLong("end");

			if (o.getBoolean("hasRunTime")) {
				list = createBarChartEventStandard(o, serviceUtil);
			} else {
				list = createBarChartEventOriginal(o, serviceUtil);
			}

			// The event list is drawn against the outer start and end, as in the error chart.
			return BarChart.drawBarChartEvent(o, list, stime, etime);
		} catch (JSONException e) {
			LogUtil.error(e);
		} catch (DataServerException e) {
			LogUtil.error(e);
		}

		return null;
	}
}
