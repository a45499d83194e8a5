/*
 * Builds line chart data for metrics over the time span given in a JSON request. Both public
 * methods cut the start–end span into equal time slots, one JSON object per slot in list. Each
 * slot then gets one value per request item, under the key "column" plus the item index, and
 * series maps that same key to a label. createLineChartMetrics queries one object per item, while
 * createLineChartMetricsSummary splits an item's comma-separated "oid" into several ids and adds
 * their values together. The result comes from LineChart.drawLineChartMetrics, or is null after a
 * JSON or data-server error has been logged.
 */
package com.draredor.view.template;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.template.chart.LineChart;

import jennifer.lang.DOUBLES;
import jennifer.lang.TLIST;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLineChartUtil {

	/**
	 * A missing start, end, sid or required item field throws JSONException, which is logged and
	 * makes the result null.
	 */
	public static JSONObject createLineChartMetrics(JSONObject json, TemplateServiceUtil serviceUtil) {
		try {
			long stime = json.getLong("start");
			long etime = json.getLong("end");
			long interval = TemplateTimeUtil.createLineChartInterval(stime, etime);
			JSONArray step = TemplateTimeUtil.getLineIntervalArray(interval);
			short sid = (short)json.getInt("sid");
			int startIntervalIndex = 0;
			int intervalCountLimit = Integer.MAX_VALUE;
			// Integer division truncates the step to whole minutes. The same minute count is
			// passed to the query and also advances the slot loop, so the returned values line up
			// with the slots.
			long intervalInMinute = interval / TemplateTimeUtil.ONE_MINUTE;

			JSONArray request = json.optJSONArray("request");
			int len = request.length();

			JSONArray list = new JSONArray();
			JSONObject series = new JSONObject();
			// Slots start at stime and each spans intervalInMinute minutes, so the last slot may
			// end after etime. Example: start 0, end 25 minutes and a 10-minute step give slots
			// 0–10, 10–20 and 20–30.
			for(long s = stime, e = etime;s < e;s = s + intervalInMinute * TemplateTimeUtil.ONE_MINUTE) {
				JSONObject time = new JSONObject();
				time.put("start", s);
				time.put("end", s + intervalInMinute * TemplateTimeUtil.ONE_MINUTE);
				time.put("startText", TemplateTimeUtil.formatLong(time.getLong("start")));
				time.put("endText", TemplateTimeUtil.formatLong(time.getLong("end")));
				list.put(time);
			}

			for(int i = 0;i < len;i++) {
				JSONObject item = request.getJSONObject(i);
				String columnKey = "column" + i;

				byte[] otypeList = new byte[] {(byte)item.getInt("otype")};
				String[] oidList = new String[] {item.getString("oid")};
				short[] metricsList = new short[] {(short)item.getInt("metrics")};
				String[] functionList = new String[] {"-1"};
				int[] oidListClone = TemplateTypeUtil.getIntList(oidList);
				// Names are loaded for this sid and oid before getName reads them on the following
				// lines.
				serviceUtil.loadName(otypeList[0], sid, oidListClone);

				series.put(columnKey, new JSONObject());
				series.getJSONObject(columnKey).put("text", serviceUtil.getName(oidListClone[0], sid) + " " + serviceUtil.getMetricsText(item.optInt("metrics"), item.optString("metricsText")));

				// A start index of zero and Integer.MAX_VALUE as the limit ask for every interval
				// in the range.
				TLIST metricsTList = serviceUtil.getDbSearchService().findMetricsData(sid, stime, etime, intervalInMinute, otypeList, oidList, metricsList, functionList, startIntervalIndex, intervalCountLimit);

				int len1 = metricsTList.size();
				for(int index = 0;index < len1;index++) {
					TLIST instanceTList = (TLIST)metricsTList.get(index);
					int len2 = instanceTList.size();
					for(int j = 0;j < len2;j++) {
						TLIST rowTList = (TLIST)instanceTList.get(j);
						int len3 = rowTList.size();
						for(int k = 0;k < len3;k++) {
							DOUBLES data = (DOUBLES)rowTList.get(k);
							double[] values = (double[])data.toDataObject();
							// Values are placed by position, so value n goes into slot n of list.
							// Every array in the nested result writes to the same column, so a
							// later array overwrites an earlier one for the same slot.
							for(int valueIndex = 0;valueIndex < values.length;valueIndex++) {
								JSONObject valueItem = list.getJSONObject(valueIndex);
								valueItem.put(columnKey, values[valueIndex]);
							}
						}
					}
				}
			}
			return LineChart.drawLineChartMetrics(json, stime, etime, step, list, series);
		} catch ( JSONException e) {
			LogUtil.error(e);
		} catch (DataServerException e) {
			LogUtil.error(e);
		}
		return null;
	}

	/**
	 * Slot setup matches createLineChartMetrics; only the per-item loading differs, and it sums
	 * over several ids per item.
	 */
	public static JSONObject createLineChartMetricsSummary(JSONObject json, TemplateServiceUtil serviceUtil) {
		try {
			long stime = json.getLong("start");
			long etime = json.getLong("end");
			long interval = TemplateTimeUtil.createLineChartInterval(stime, etime);
			JSONArray step = TemplateTimeUtil.getLineIntervalArray(interval);
			short sid = (short)json.getInt("sid");
			int startIntervalIndex = 0;
			int intervalCountLimit = Integer.MAX_VALUE;
			long intervalInMinute = interval / TemplateTimeUtil.ONE_MINUTE;

			JSONArray request = json.optJSONArray("request");
			int len = request.length();

			JSONArray list = new JSONArray();
			JSONObject series = new JSONObject();
			for(long s = stime, e = etime;s < e;s = s + intervalInMinute * TemplateTimeUtil.ONE_MINUTE) {
				JSONObject time = new JSONObject();
				time.put("start", s);
				time.put("end", s + intervalInMinute * TemplateTimeUtil.ONE_MINUTE);
				time.put("startText", TemplateTimeUtil.formatLong(time.getLong("start")));
				time.put("endText", TemplateTimeUtil.formatLong(time.getLong("end")));
				list.put(time);
			}

			for(int i = 0;i < len;i++) {
				createLineMetricsMultiDomain(serviceUtil, sid, stime, etime, startIntervalIndex, intervalCountLimit, intervalInMinute, request, list, series, i);
			}
			return LineChart.drawLineChartMetrics(json, stime, etime, step, list, series);
		} catch ( JSONException e) {
			LogUtil.error(e);
		} catch (DataServerException e) {
			LogUtil.error(e);
		}
		return null;
	}

	private static String getIntervalText(long interval) {
		return null;
	}

	/**
	 * Handles request item i. Its "oid" is a comma-separated list: one label naming all the listed
	 * entries goes into series, and each entry is then loaded into the same column of list.
	 */
	private static void createLineMetricsMultiDomain(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, int startIntervalIndex, int intervalCountLimit, long intervalInMinute, JSONArray request, JSONArray list, JSONObject series, int i) throws JSONException, DataServerException {
		JSONObject item = request.getJSONObject(i);
		String columnKey = "column" + i;

		String[] tempOidList = item.getString("oid").split(",");
		int[] oidListClone = TemplateTypeUtil.getIntList(tempOidList);
		series.put(columnKey, new JSONObject());
		series.getJSONObject(columnKey).put("text", serviceUtil.getDomainNameList(oidListClone) + " - " + serviceUtil.getMetricsText(item.optInt("metrics"), item.optString("metricsText")));

		int len = tempOidList.length;
		for(int index = 0;index < len;index++) {
			loadMultidomainData(serviceUtil, stime, etime, startIntervalIndex, intervalCountLimit, intervalInMinute, list, item, columnKey, tempOidList[index]);
		}
	}

	// Each entry of the "oid" list is a domain id; values of all domains are summed per column.
	private static void loadMultidomainData(TemplateServiceUtil serviceUtil, long stime, long etime, int startIntervalIndex, int intervalCountLimit, long intervalInMinute, JSONArray list, JSONObject item, String columnKey, String oid) throws JSONException, DataServerException {
		// The oid string becomes the sid of the query, while the object id is fixed to "0".
		// Short.parseShort throws NumberFormatException for a non-numeric or out-of-range entry,
		// and the caller's catch clauses don't cover that exception.
		short tempSid = Short.parseShort(oid);
		byte[] otypeList = new byte[] {(byte)item.getInt("otype")};
		String[] oidList = new String[] {"0"};
		short[] metricsList = new short[] {(short)item.getInt("metrics")};
		String[] functionList = new String[] {"-1"};
		TLIST metricsTList = serviceUtil.getDbSearchService().findMetricsData(tempSid, stime, etime, intervalInMinute, otypeList, oidList, metricsList, functionList, startIntervalIndex, intervalCountLimit);

		int len1 = metricsTList.size();
		for(int index = 0;index < len1;index++) {
			TLIST instanceTList = (TLIST)metricsTList.get(index);
			int len2 = instanceTList.size();
			for(int j = 0;j < len2;j++) {
				TLIST rowTList = (TLIST)instanceTList.get(j);
				int len3 = rowTList.size();
				for(int k = 0;k < len3;k++) {
					DOUBLES data = (DOUBLES)rowTList.get(k);
					double[] values = (double[])data.toDataObject();
					for(int valueIndex = 0;valueIndex < values.length;valueIndex++) {
						JSONObject valueItem = list.getJSONObject(valueIndex);
						// The first id to reach a slot sets the column, and later ids add to it.
						// Example: for oid "3,5", returning 2.0 and 4.5 for slot 0 leaves column0
						// at 6.5.
						if(!valueItem.has(columnKey)) {
							valueItem.put(columnKey, values[valueIndex]);
						} else {
							valueItem.put(columnKey, valueItem.getDouble(columnKey) + values[valueIndex]);
						}
					}
				}
			}
		}
	}
}
