/*
 * Serves read-only JSON endpoints under /db. Each one queries the performance data server through
 * DBSearchService and reshapes the nested TLIST, TMAP or TABLE result into plain lists and maps
 * for the web client. Metric endpoints walk a three-level list (condition, then instance, then
 * series of DOUBLES) and either turn it into time rows or return the raw arrays. Event and error
 * endpoints read TABLE columns by position and turn object ids into short names, using the
 * domain's short name for oid 0. Session endpoints first hand out a key, and later list or count
 * calls page data for that key, so the key request must come first.
 */
package com.draredor.view.web;

import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.mng.EventRuleService;
import com.draredor.view.service.perf.DBSearchService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.CalendarIgnoreDaylightSavingTime;
import com.draredor.view.util.FormatUtil;
import com.draredor.view.util.I18nManager;
import com.draredor.view.util.JSONUtil;
import com.draredor.view.util.ScreenFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import jennifer.core.EventLevelDef;
import jennifer.core.OTypeDef;
import jennifer.core.TextTypeDef;
import jennifer.def.ErrorTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.BYTE;
import jennifer.lang.DOUBLE;
import jennifer.lang.DOUBLES;
import jennifer.lang.FLOAT;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.SHORT;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every GET mapping here also requires the query parameter format=json, and each return value is
 * written as the response body. The two POST mappings have no such parameter condition. The
 * controller holds only injected services, so nothing is kept between requests.
 */
@Controller
@RequestMapping("/db")
public class DBSearchController extends BaseController {

	/**
	 * Maps a sid to its DataServer, whose short name labels rows whose oid is 0.
	 */
	@Autowired
	private DomainService domainService;

	/**
	 * Handed to each ViewFormatHelper built by the service endpoints.
	 */
	@Autowired
	private ServletContext servletContext;

	/**
	 * Source of every query result this controller reshapes.
	 */
	@Autowired
	private DBSearchService dbSearchService;

	/**
	 * Maps system oids to short names, and supplies the alive oid list when a domain's JSON entry
	 * is an empty array.
	 */
	@Autowired
	private AgentService agentListService;

	/**
	 * Maps oids to short names when otype is OTypeDef.business.
	 */
	@Autowired
	private BusinessService businessService;

	/**
	 * Resolves service, message, SQL and external-call hashes into text for a given time range.
	 */
	@Autowired
	private TextDataService textDataService;

	/**
	 * Builds event list rows from a TABLE and builds event text for error rows.
	 */
	@Autowired
	private EventRuleService eventRuleService;

	@RequestMapping(value = "/metrics", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Object>[] findMetricsData(@RequestParam short sid, long startTime, long endTime,
			int intervalInMinute, byte[] otypeList, String[] oidsList, short[] metricsList,
			String[] functionsList, int startIntervalIndex, int intervalCountLimit) throws DataServerException {

		TLIST metricsTList = dbSearchService.findMetricsData(sid, startTime, endTime, intervalInMinute, otypeList,
				oidsList, metricsList, functionsList, startIntervalIndex, intervalCountLimit);

		return findMetricsDataList(metricsTList, startTime, intervalInMinute, startIntervalIndex);
	}

	/**
	 * Turns the condition/instance/series tree into one row per data point. Row z holds the time
	 * of point z, then the z-th value of every series, in condition, instance, series order. The
	 * array size comes from the first series of the first instance of the first condition. So the
	 * tree must hold at least one of each, and no later series may be longer than that first one.
	 */
	public List<Object>[] findMetricsDataList(TLIST metricsTList, long startTime, int intervalInMinute, int startIntervalIndex) {
		int rowCount = ((DOUBLES) ((TLIST) ((TLIST) metricsTList.get(0)).get(0))
				.get(0)).length();

		List<Object>[] rowList = new ArrayList[rowCount];
		// The first row's time is startTime moved forward by startIntervalIndex whole intervals.
		// For example, startTime 10:00 with a 5-minute interval and index 3 gives 10:15 for row 0.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		c.add(Calendar.MINUTE, intervalInMinute * startIntervalIndex);
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {

				TLIST rowTList = (TLIST) instanceTList.get(j);
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {
					DOUBLES data = (DOUBLES) rowTList.get(k);

					for (int z = 0, len4 = data.length(); z < len4; z++) {
						// A row is created, and gets its timestamp, only the first time index z is
						// reached, which is while the first series is walked. The calendar then
						// moves one interval, so timestamps rise with z: 10:15, 10:20, 10:25 for
						// three points. Each later series appends its z-th value to rows that
						// already exist.
						if (rowList[z] == null) {
							rowList[z] = new ArrayList<Object>();
							rowList[z].add(c.getTime());
							c.add(Calendar.MINUTE, intervalInMinute);
						}
						// Each value is passed through FormatUtil.toFixed with 2 and boxed as a
						// Float. The row therefore mixes one Date with Float values.
						rowList[z].add(Float.valueOf(FormatUtil.toFixed(data.get(z), 2)));
					}
				}
			}

		}
		return rowList;
	}



	/**
	 * Unpaged variant. It starts at interval 0 with no count limit and returns each series as its
	 * own double array, in condition, instance, series order, without timestamps.
	 */
	@RequestMapping(value = "/metrics/single", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<double[]> findMetricsSingleData(@RequestParam short sid,
											 long startTime, long endTime, int intervalInMinute,
											 byte[] otypeList, String[] oidList, short[] metricsList,
											 String[] functionList) throws DataServerException {
		int startIntervalIndex = 0;
		int intervalCountLimit = Integer.MAX_VALUE;
		TLIST metricsTList = dbSearchService.findMetricsData(sid, startTime, endTime, intervalInMinute, otypeList,
				oidList, metricsList, functionList, startIntervalIndex, intervalCountLimit);

		List<double[]> dataList = new ArrayList<double[]>();
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {

				TLIST rowTList = (TLIST) instanceTList.get(j);
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {

					DOUBLES data = (DOUBLES) rowTList.get(k);
					dataList.add((double[])data.toDataObject());

				}
			}
		}
		return dataList;
	}

	/**
	 * Combines metric series across domains when the first element of otypeText is "domain". In
	 * that case each oidList entry is a domain sid, each domain is queried with oid "0", and the
	 * arrays are summed element by element. Any other otypeText runs one single-domain query with
	 * the given sid and oids. otypeText must hold at least one element, because only index 0 is
	 * checked.
	 */
	@RequestMapping(value = "/metrics/multidomain", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<double[]> findMetricsSingleDataForMultiDomain(@RequestParam short sid,
												long startTime, long endTime, int intervalInMinute,
												byte[] otypeList, String[] oidList, short[] metricsList,
												String[] functionList, String[] otypeText) throws DataServerException {

		int startIntervalIndex = 0;
		int intervalCountLimit = Integer.MAX_VALUE;
		List<double[]> dataList = new ArrayList<double[]>();

		if ("domain".equals(otypeText[0])) {
			int oidCount = oidList.length;
			List<double[]> list = new ArrayList<double[]>();
			// Each oid string becomes a sid through Short.parseShort, so a non-numeric entry
			// raises NumberFormatException. The object id sent to each domain is always "0".
			for (String oid : oidList) {
				String[] tempOidList = new String[1];
				tempOidList[0] = "0";
				short tempSid = Short.parseShort(oid);

				dbSearchService.findMetricsData(tempSid, startTime, endTime, intervalInMinute, otypeList,
						tempOidList, metricsList, functionList, startIntervalIndex, intervalCountLimit);
				list = findMetricsDataSingleDomain(tempSid, startTime, endTime, intervalInMinute, otypeList,
						tempOidList, metricsList, functionList, startIntervalIndex, intervalCountLimit);

				// The first list returned becomes the accumulator itself, with no copy. Each later
				// list is added into it in place, so [1,2] then [3,4] leaves [4,6]. If the first
				// domain returns an empty list, the next domain's list takes its place.
				if (dataList.size() == 0) {
					dataList = list;
				} else {
					caculateMultiDomainData(dataList, list);
				}
			}
		} else {
			dataList = findMetricsDataSingleDomain(sid, startTime, endTime, intervalInMinute, otypeList,
					oidList, metricsList, functionList, startIntervalIndex, intervalCountLimit);
		}

		return dataList;
	}

	/**
	 * Divides every element of every array in place by oidCount, as double division. For example,
	 * [4,6] with oidCount 2 becomes [2,3]; an oidCount of 0 yields infinities or NaN instead of an
	 * exception.
	 */
	private void avgForList(List<double[]> dataList, int oidCount) {

		for (int i = 0, len = dataList.size(); i < len; i++) {

			double[] d = dataList.get(i);
			for (int index = 0, len2 = d.length; index < len2; index++) {
				d[index] /= oidCount;
			}
			dataList.set(i, d);
		}
	}

	/**
	 * Pairs arrays by index over dataList's size and adds each one from list into the matching
	 * dataList array. list must hold at least as many arrays as dataList, or get(i) throws.
	 */
	private void caculateMultiDomainData(List<double[]> dataList, List<double[]> list) {

		for (int i = 0, len = dataList.size(); i < len; i++) {

			double[] first = dataList.get(i);
			double[] second = list.get(i);
			sumForArray(first, second);
		}
	}

	/**
	 * Adds second into first element by element, in place. The length of first sets the range, so
	 * second must be at least as long.
	 */
	private void sumForArray(double[] first, double[] second) {
		for (int i = 0, len = first.length; i < len; i++) {
			first[i] += second[i];
		}

	}

	/**
	 * Same flattening as findMetricsSingleData, but the paging arguments are passed through to the
	 * service. Each series becomes one double array in condition, instance, series order.
	 */
	private List<double[]> findMetricsDataSingleDomain(@RequestParam short sid, long startTime, long endTime, int intervalInMinute,
										 byte[] otypeList, String[] oidList, short[] metricsList, String[] functionList, int startIntervalIndex, int intervalCountLimit) throws DataServerException {

		TLIST metricsTList = dbSearchService.findMetricsData(sid, startTime, endTime, intervalInMinute, otypeList,
				oidList, metricsList, functionList, startIntervalIndex, intervalCountLimit);

		List<double[]> dataList = new ArrayList<double[]>();
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {

				TLIST rowTList = (TLIST) instanceTList.get(j);
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {

					DOUBLES data = (DOUBLES) rowTList.get(k);
					dataList.add((double[]) data.toDataObject());

				}
			}
		}
		return dataList;
	}

	/**
	 * Compares one metric of one object across several time ranges. The service returns a TMAP
	 * keyed by a string per range, and each key's tree is flattened into a double array. Each put
	 * replaces the previous value for the same key, so the map holds the last series visited under
	 * each key.
	 */
	@RequestMapping(value = "/metrics/compare", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, double[]> findMetricsCompareData(@RequestParam short sid, long[] stimeList,
														long[] etimeList, int intervalInMinute, byte otype, int oid, short metrics,
														String rowFunction) throws DataServerException {

		TMAP result = dbSearchService.findMetricsCompareData(sid, stimeList, etimeList, intervalInMinute, otype, oid,
				metrics, rowFunction);

		HashMap<String, double[]> dataMap = new HashMap<String, double[]>();
		Enumeration en = result.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			TLIST metricsTList = (TLIST) result.get(key);

			for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
				TLIST instanceTList = (TLIST) metricsTList.get(i);
				for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {

					TLIST rowTList = (TLIST) instanceTList.get(j);
					for (int k = 0, len3 = rowTList.size(); k < len3; k++) {

						DOUBLES data = (DOUBLES) rowTList.get(k);
						dataMap.put(key, (double[]) data.toDataObject());

					}
				}
			}

		}

		return dataMap;
	}

	/**
	 * Gives one number per oid: the first value of the first series of the first instance in
	 * result entry i. The result entries are read in oidList order. Oids without a short name go
	 * under the null key, and two oids sharing a name leave only the later value.
	 */
	@RequestMapping(value = "/metrics/several", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Double> findMetricsSeveralData(@RequestParam short sid, long stime, long etime, int intervalInMinute, byte otype,
													  int[] oidList, short metrics, byte rowFunction) throws DataServerException {

		Map<Integer, String> systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		TLIST result = dbSearchService.findMetricsSeveralData(sid, stime, etime, intervalInMinute, otype, oidList, metrics, rowFunction);

		HashMap<String, Double> dataMap = new HashMap<String, Double>();
		for (int i = 0; i < oidList.length; i++) {
			dataMap.put(systemShortNames.get(oidList[i]), ((DOUBLES) ((TLIST) ((TLIST) result.get(i)).get(0)).get(0)).get(0));
		}

		return dataMap;
	}

	@RequestMapping(value = "/metrics/merge", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findMetricsMergeData(@RequestParam short sid, long stime, long etime, int intervalInMinute, byte otype,
														  int[] oids, short metrics, byte rowFunction) throws DataServerException {

		// Each element of the service result is one DOUBLE and becomes a {key, count} point.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		TLIST tlist = dbSearchService.findMetricsMergeData(sid, stime, etime, intervalInMinute,
				otype, oids, metrics, rowFunction);

		for (int j = 0; j < tlist.size(); j++) {

			// Spreads the points evenly over the range. The product j * (etime - stime) is
			// computed as a long before dividing by the size, so little precision is lost. For
			// stime 0, etime 3,600,000 and 12 entries, the keys are 0, 300,000, … 3,300,000. An
			// empty list skips the loop, so no division by zero happens.
			long key = stime + j * (etime - stime) / tlist.size();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", key);
			map.put("count", ((DOUBLE) (Object) tlist.get(j)).doubleValue());
			result.add(map);
		}

		return result;
	}

	/**
	 * Sums merged bar data across domains. Each oids entry is cast to a short sid and queried with
	 * object id 0. Point lists are added by index into the first list that was returned. Keys come
	 * from the first domain's list, and later domains only add to count.
	 */
	@RequestMapping(value = "/metrics/merge/multidomain", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findMetricsMergeDataForMultiDomain(@RequestParam short sid, long stime, long etime, int intervalInMinute, byte otype,
														  int[] oids, short metrics, byte rowFunction) throws DataServerException {

		List<Map<String, Object>> total = new ArrayList<Map<String, Object>>();
		int[] emptyOid = {0};
		for (int tempOid : oids) {
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// The cast to short keeps only the low 16 bits of each entry, so entries must lie in
			// the short range to name the intended domain.
			TLIST tlist = dbSearchService.findMetricsMergeData((short)tempOid, stime, etime, intervalInMinute,
					otype, emptyOid, metrics, rowFunction);

			for (int j = 0; j < tlist.size(); j++) {

				long key = stime + j * (etime - stime) / tlist.size();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", key);
				map.put("count", ((DOUBLE) (Object) tlist.get(j)).doubleValue());
				result.add(map);
			}
			// The first domain's result becomes the total even if it is empty. After that, empty
			// results are skipped.
			if (total.size() == 0) {
				total = result;
			} else if (result.size() > 0) {
				caculateMultiDomainForBarData(total, result);
			}
		}

		return total;
	}

	/**
	 * Adds each count of result into the count at the same index of total, going through toString
	 * and Double.valueOf, so integer or double counts both end up as a Double sum. For example,
	 * 2.0 and 3.0 give 5.0. result must be at least as long as total.
	 */
	private void caculateMultiDomainForBarData(List<Map<String, Object>> total, List<Map<String, Object>> result) {

		for (int i = 0, len = total.size(); i < len; i++) {
			Map<String, Object> first = total.get(i);
			Map<String, Object> second = result.get(i);
			first.put("count", Double.valueOf(first.get("count").toString()) + Double.valueOf(second.get("count").toString()));

		}

	}

	/**
	 * Returns service data with a time axis, formatted by a new ViewFormatHelper. serviceType 1
	 * uses the application formatter, 2 the SQL/transaction formatter with true, and 3 the same
	 * formatter with false. Any other value returns a null body. hashList must be given, because
	 * its length is passed as the item count.
	 */
	@RequestMapping(value = "/service", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findServiceData(@RequestParam short sid, long stime, long etime, int intervalInMinute, byte serviceType,
													 int[] oidList, int[] hashList, int startIntervalIndex, int intervalCountLimit) throws DataServerException {

		// The argument after serviceType is always (byte) 1 here.
		TABLE table = dbSearchService.findServiceData(sid, stime, etime, intervalInMinute,
				serviceType, (byte) 1, oidList, hashList, startIntervalIndex, intervalCountLimit);

		List<Map<String, Object>> result = null;
		if (serviceType == 1) {
			result = new ViewFormatHelper(servletContext).formatApplicationToListWithTime(sid, table, stime, etime, intervalInMinute, startIntervalIndex,
					hashList.length);
		} else if (serviceType == 2) {

			result = new ViewFormatHelper(servletContext).formatSqlTxToListWithTime(sid, table, true, stime, etime, intervalInMinute, startIntervalIndex,
					hashList.length);
		} else if (serviceType == 3) {

			result = new ViewFormatHelper(servletContext).formatSqlTxToListWithTime(sid, table, false, stime, etime, intervalInMinute, startIntervalIndex,
					hashList.length);
		}

		return result;
	}

	/**
	 * Lists events of every error type and every event level. The lists come from the ErrorTypeDef
	 * and EventLevelDef name tables rather than the request. Metric events are included, and
	 * neither the show-alert nor the external-notification filter is applied. The body holds the
	 * command result code and the rows built by eventRuleService.
	 */
	@RequestMapping(value = "/event/table/listAll", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventTableList(@RequestParam short sid, long stime, long etime, byte otype,
			int[] oidList, int countLimit, long timeLimit) throws DataServerException {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		// keyArray gives ints, so each key is narrowed to short (levels below to byte) to match
		// the service signature. A key outside that range would wrap.
		int[] tmpEventTypeList = ErrorTypeDef.names.keyArray();
		short[] errorTypes = new short[tmpEventTypeList.length];

		for (int i = 0; i < tmpEventTypeList.length; i++) {
			errorTypes[i] = (short) tmpEventTypeList[i];
		}

		int[] tmpEventLevelList = EventLevelDef.names.keyArray();
		byte[] eventLevelList = new byte[tmpEventLevelList.length];

		for (int i = 0; i < tmpEventLevelList.length; i++) {
			eventLevelList[i] = (byte) tmpEventLevelList[i];
		}

		boolean includeMetricEvent = true;

		boolean filterByShowAlertFlag = false;
		boolean sendExternalNotificationFlag = false;

		TMAP tmap = dbSearchService.findEventTableList(sid, stime, etime, otype, oidList, errorTypes,
				eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, countLimit, timeLimit);

		TABLE table = (TABLE) tmap.get("result");
		dataMap.put("resultCode", tmap.byteValue("commandResultCode"));
		dataMap.put("list", eventRuleService.getEventList(sid, stime, etime, table));
		return dataMap;
	}

	/**
	 * Same response as the listAll variant, but the caller chooses the error types, levels and
	 * filter flags.
	 */
	@Deprecated
	@RequestMapping(value = "/event/table/list", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventTableList(@RequestParam short sid, long stime, long etime, byte otype,
			int[] oidList, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent,
			boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int countLimit, long timeLimit) throws DataServerException
			{
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		TMAP tmap = dbSearchService.findEventTableList(sid, stime, etime, otype, oidList, errorTypes, eventLevelList,
				includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, countLimit, timeLimit);
		TABLE table = (TABLE) tmap.get("result");
		dataMap.put("resultCode", tmap.byteValue("commandResultCode"));
		dataMap.put("list", eventRuleService.getEventList(sid, stime, etime, table));
		return dataMap;
			}

	/**
	 * Counts events per interval and object. Columns are read by position: 0 time, 1 oid, 2 error
	 * type, 3 mxid, 4 level, 5 count. Names come from AgentService or BusinessService only for
	 * system or business otype. For any other otype the map stays null, so every row must then
	 * have oid 0. domainService.get(sid) must return a server, since its short name is read
	 * directly.
	 */
	@Deprecated
	@RequestMapping(value = "/event/table/count", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventTableCount(@RequestParam short sid, long stime, long etime,
			int intervalInMinute, byte otype, int[] oidList, short[] errorTypes, byte[] eventLevelList,
			boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, String groupCondition, long timeLimit,
			@RequestParam boolean checkZeroCount) throws DataServerException {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		Map<Integer, String> systemShortNames = null;
		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		String domainName = domainService.get(sid).getShortName();
		TMAP tmap = dbSearchService.findEventTableCount(sid, stime, etime, intervalInMinute, otype, oidList, errorTypes,
				eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, timeLimit);

		TABLE table = (TABLE) tmap.get("result");

		for (int i = 0; i < table.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			int oid = ((INT) table.get(i, 1)).intValue();
			short errorType = ((SHORT) table.get(i, 2)).shortValue();
			short mxid = ((SHORT) table.get(i, 3)).shortValue();

			byte eventLevel = ((BYTE) table.get(i, 4)).byteValue();
			int count = ((INT) table.get(i, 5)).intValue();
			String errorTypeName = I18nManager.get("ui.label.metricsEvent");
			String mxidName = "";
			String eventLevelName = EventLevelDef.names.getName(eventLevel);

				// Error type 0 marks a metric event. It keeps the localized metric-event label,
				// and the metric name comes from MxDef. Any other type takes its ErrorTypeDef name
				// and leaves mxidName empty.
				if (errorType != 0) {
					errorTypeName = ErrorTypeDef.names.getName(errorType);
				} else {
					mxidName = MxDef.names.getName(mxid);
				}
				map.put("time", ((LONG) table.get(i, 0)).longValue());
				if (oid == 0) {
					map.put("name", domainName);
				} else {
					map.put("name", systemShortNames.get(oid));
				}
				map.put("errorTypeName", errorTypeName);
				map.put("mxidName", mxidName);
				map.put("eventLevelName", eventLevelName);
				map.put("count", count);

			// A row whose error type has no name (a null errorTypeName) is dropped. Among the
			// rest, checkZeroCount true keeps every row, while false keeps only rows with a count
			// above 0.
			if (errorTypeName != null) {
				if (checkZeroCount) {
					result.add(map);
				} else if (count > 0) {
					result.add(map);
				}
			}
		}

		dataMap.put("resultCode", tmap.byteValue("commandResultCode"));
		dataMap.put("list", result);
		return dataMap;
	}

	/**
	 * Turns the service table into {key, count} points. Column 0 is the interval time and column 1
	 * the event count.
	 */
	@RequestMapping(value = "/event/interval", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findEventCountGroupByInterval(@RequestParam short sid, long stime, long etime,
			int intervalInMinute, byte otype, int[] oidList, short[] mxidList, short[] errorTypes, byte[] eventLevelList,
			boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException {

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		TABLE table = dbSearchService.findEventCountGroupByInterval(sid, stime, etime, intervalInMinute, otype, oidList,
				errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);

		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", ((LONG) table.get(i, 0)).longValue());
			map.put("count", ((INT) table.get(i, 1)).intValue());
			result.add(map);
		}
		return result;
	}

	/**
	 * Counts events grouped by "target", "eventType" or "eventLevel", keyed by display name. Any
	 * other groupCondition returns an empty map, and a null one throws. Rows whose names match
	 * overwrite each other in the map.
	 */
	@RequestMapping(value = "/event/groupby", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventCountGroupByObject(@RequestParam short sid, long stime, long etime, byte otype,
			int[] oidList, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent,
			boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, String groupCondition)

					throws DataServerException {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		String domainName = domainService.get(sid).getShortName();
		Map<Integer, String> systemShortNames = null;
		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		if (groupCondition.equals("target")) {
			TABLE table = dbSearchService.findEventCountGroupByObject(sid, stime, etime, otype, oidList, errorTypes,
					eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
			// Target rows hold oid in column 0 and count in column 1. Oid 0 becomes the domain
			// name, and any other oid needs the name map set for system or business otype.
			for (int i = 0; i < table.size(); i++) {
				int oid = ((INT) table.get(i, 0)).intValue();
				String name = "";
				if (oid == 0) {
					name = domainName;
				} else {
					name = systemShortNames.get(oid);
				}
				dataMap.put(name, ((INT) table.get(i, 1)).intValue());
			}
		}

		else if (groupCondition.equals("eventType")) {
			TABLE table = dbSearchService.findEventCountGroupByType(sid, stime, etime, otype, oidList, errorTypes,
					eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
			// Type rows hold error type, mxid and count. Error type 0 is keyed by the MxDef name
			// of column 1; any other type is keyed by its ErrorTypeDef name.
			for (int i = 0; i < table.size(); i++) {
				if (((SHORT) table.get(i, 0)).shortValue() == 0) {
					dataMap.put(MxDef.names.getName(((SHORT) table.get(i, 1)).shortValue()),
							((INT) table.get(i, 2)).intValue());
				} else {
					dataMap.put(ErrorTypeDef.names.getName(((SHORT) table.get(i, 0)).shortValue()),
							((INT) table.get(i, 2)).intValue());
				}
			}
		}

		else if (groupCondition.equals("eventLevel")) {
			TABLE table = dbSearchService.findEventCountGroupByLevel(sid, stime, etime, otype, oidList, errorTypes,
					eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
			// Level rows hold the level byte in column 0 and the count in column 1.
			for (int i = 0; i < table.size(); i++) {
				dataMap.put(EventLevelDef.names.getName(((BYTE) table.get(i, 0)).byteValue()),
						((INT) table.get(i, 1)).intValue());
			}
		}
		return dataMap;
	}

	/**
	 * Counts errors per interval and object, with array parameters bound from names ending in [].
	 * Columns: 0 time, 1 oid, 2 error type, 3 count. Unlike the event count, no row is dropped for
	 * a missing type name, and checkZeroCount decides whether zero counts are kept.
	 */
	@RequestMapping(value = "/error/table/count", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findErrorTable(@RequestParam short sid, @RequestParam long stime,
			@RequestParam long etime, @RequestParam int intervalInMinute, @RequestParam byte otype,
			@RequestParam("oidList[]") int[] oidList, @RequestParam("errorTypes[]") short[] errorTypes,
			@RequestParam long timeLimit, @RequestParam boolean checkZeroCount) throws DataServerException {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<Integer, String> systemShortNames = null;

		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		String domainName = domainService.get(sid).getShortName();
		TMAP tmp_res = dbSearchService.findErrorTableCount(sid, stime, etime, intervalInMinute, otype,
				oidList, errorTypes, timeLimit);
		TABLE table = (TABLE) tmp_res.get("result");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			int count = ((INT) table.get(i, 3)).intValue();
			int oid = ((INT) table.get(i, 1)).intValue();

			map.put("time", ((LONG) table.get(i, 0)).longValue());
			map.put("errorTypeName", ErrorTypeDef.names.getName(((SHORT) table.get(i, 2)).shortValue()));
			map.put("count", count);
			if (oid == 0) {
				map.put("name", domainName);
			} else {
				map.put("name", systemShortNames.get(oid));
			}
			if (checkZeroCount) {
				list.add(map);
			} else if (count > 0) {
				list.add(map);
			}
		}

		result.put("resultCode", tmp_res.byteValue("commandResultCode"));
		result.put("list", list);

		return result;
	}

	/**
	 * Lists error rows with their service text and message text. If the domain is unknown, its
	 * label falls back to the sid written as a string. When stime is not before etime, the service
	 * is not queried and the body carries result code 0 and an empty list.
	 */
	@RequestMapping(value = "/error/table/list", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findErrorTableList(@RequestParam short sid, @RequestParam long stime,
			@RequestParam long etime, @RequestParam byte otype, @RequestParam("oidList[]") int[] oidList,
			@RequestParam("errorTypes[]") short[] errorTypes, @RequestParam int countLimit,
			@RequestParam long timeLimit) throws DataServerException {

		Map<String, Object> result = new HashMap<String, Object>();

		Map<Integer, String> systemShortNames = null;
		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		DataServer ds = domainService.get(sid);
		String domainName = ds != null ? ds.getShortName() : sid + "";

		if (stime < etime) {
			TMAP tmp_res = dbSearchService.findErrorTableList(sid, stime, etime, otype, oidList,
					errorTypes, countLimit, timeLimit);
			TABLE table = (TABLE) tmp_res.get("result");
			int[] serviceHashes = new int[table.size()];
			int[] messageHashes = new int[table.size()];

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < table.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Columns: 0 time, 1 oid, 2 error type, 3 service hash, 4 value, 5 message hash, 6
				// related transaction id.
				int oid = ((INT) table.get(i, 1)).intValue();
				float val = ((FLOAT) (Object) table.get(i, 4)).floatValue();
				int serviceHash = ((INT) table.get(i, 3)).intValue();
				int messageHash = ((INT) table.get(i, 5)).intValue();
				short errorType = ((SHORT) table.get(i, 2)).shortValue();

				map.put("sid", sid);
				// The transaction id is sent as a string, so the client receives the full long
				// value as text rather than as a JSON number.
				map.put("relevantTxId", ((LONG) table.get(i, 6)).longValue() + "");
				map.put("time", ((LONG) table.get(i, 0)).longValue());
				map.put("errorTypeName", ErrorTypeDef.names.getName(errorType));
				map.put("subject", ErrorTypeDef.names.getName(errorType));
				map.put("value", val);
				map.put("name", oid == 0 ? domainName : systemShortNames.get(oid));
				map.put("domainName", domainName);
				map.put("serviceHash", serviceHash);
				map.put("messageHash", messageHash);
				// The hashes are collected in row order so that all service texts and all message
				// texts can be fetched in one getTexts call each after the loop.
				serviceHashes[i] = serviceHash;
				messageHashes[i] = messageHash;

				list.add(map);
			}

			TYPE_MAP serviceHashNames = textDataService.getTexts(sid, stime, etime, serviceHashes, TextTypeDef.SERVICE);
			TYPE_MAP messageHashNames = textDataService.getTexts(sid, stime, etime, messageHashes, TextTypeDef.MESSAGE);
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> row = list.get(i);
				// Each hash is read back from its row through toString and parseInt and looked up
				// by an INT key. A hash with no stored text yields an empty service name or detail
				// message.
				LONG_STRING tmpServiceName = (LONG_STRING) serviceHashNames.get(new INT(Integer.parseInt(row.get("serviceHash").toString())));
				LONG_STRING tmpMessage = (LONG_STRING) messageHashNames.get(new INT(Integer.parseInt(row.get("messageHash").toString())));
				// Unboxes the Float stored under "value". Only a positive value adds the "
				// value=…" suffix to the event text.
				float tmpVal = (float) row.get("value");
				row.put("detailMessage", tmpMessage != null ? tmpMessage.value : "");
				row.putAll(eventRuleService.getEventText(tmpServiceName != null ? tmpServiceName.value : "", "", tmpVal > 0 ? " value=" + tmpVal : ""));
			}

			result.put("resultCode", tmp_res.byteValue("commandResultCode"));
			result.put("list", list);
		} else {
			// empty time range: answer with an empty list
			result.put("resultCode", 0);
			result.put("list", new ArrayList<>());

		}

		return result;
	}

	/**
	 * Turns the service table into {key, count} points, with interval time in column 0 and error
	 * count in column 1.
	 */
	@RequestMapping(value = "/error/interval", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findErrorCountGroupByInterval(@RequestParam short sid, long stime,
			long etime, int intervalInMinute, byte otype, int[] oidList,
			short[] errorTypes) throws DataServerException {

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		TABLE table = dbSearchService.findErrorCountGroupByInterval(sid, stime, etime, intervalInMinute,
				otype, oidList, errorTypes);

		for (int i = 0; i < table.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", ((LONG) table.get(i, 0)).longValue());
			map.put("count", ((INT) table.get(i, 1)).intValue());
			result.add(map);
		}

		return result;
	}

	/**
	 * Counts errors grouped by "target" (object short name) or "error" (error type name). Any
	 * other condition yields an empty map. In the target branch, oid 0 is not turned into the
	 * domain name, so it maps through the short-name map like any other oid.
	 */
	@RequestMapping(value = "/error/groupby", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findErrorCountGroupByObject(@RequestParam short sid, long stime, long etime,
			byte otype, int[] oidList, short[] errorTypes, String groupCondition)
					throws DataServerException {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		Map<Integer, String> systemShortNames = null;
		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		if (groupCondition.equals("target")) {
			TABLE table = dbSearchService.findErrorCountGroupByObject(sid, stime, etime, otype, oidList,
					errorTypes);
			for (int i = 0; i < table.size(); i++) {
				dataMap.put(systemShortNames.get(((INT) table.get(i, 0)).intValue()),
						((INT) table.get(i, 1)).intValue());
			}
		}

		else if (groupCondition.equals("error")) {
			TABLE table = dbSearchService.findErrorCountGroupByErrorType(sid, stime, etime, otype, oidList,
					errorTypes);
			for (int i = 0; i < table.size(); i++) {
				dataMap.put(ErrorTypeDef.names.getName(((SHORT) table.get(i, 0)).shortValue()),
						((INT) table.get(i, 1)).intValue());
			}
		}

		return dataMap;
	}

	/**
	 * Opens one event-list session per domain in domainJson. Each session covers all error types,
	 * the FATAL, WARNING and NORMAL levels, and metric events, with neither flag filter applied.
	 * The result maps each sid to its key, and the keys are then passed to /event/all/datas.
	 */
	@RequestMapping(value = "/event/all/keys", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<Short, String> findEventAllKeys(@RequestParam String domainJson, @RequestParam long stime, @RequestParam long etime,
												  @RequestParam byte otype, @RequestParam boolean includeOnlyAlive) throws DataServerException, JSONException {
		Map<Short, String> result = new HashMap<Short, String>();
		Map<Short, int[]> domainInfo = getDomainInfo(domainJson);
		Iterator<Short> iter = domainInfo.keySet().iterator();
		while (iter.hasNext()) {
			short sid = iter.next();
			int[] oids = domainInfo.get(sid);
			result.put(sid, dbSearchService.getSessionKeyForEventList(sid, stime, etime,
					otype, oids, getErrorTypes(),
					new byte[] { EventLevelDef.FATAL, EventLevelDef.WARNING, EventLevelDef.NORMAL },
					true,
					false, false, includeOnlyAlive));
		}

		return result;
	}

	/**
	 * Fetches the next page for each sid/key pair. sids and keys are parallel arrays, and keys
	 * must be at least as long as sids. Events from all domains are joined in sids order. Only
	 * domains whose page reports hasNext stay in "domains"; when none do, "domains" is null, which
	 * tells the client there are no more pages.
	 */
	@RequestMapping(value = "/event/all/datas", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventAllDatas(
			@RequestParam("sids[]") short[] sids, @RequestParam("keys[]") String[] keys)
			throws DataServerException {

		Map<String, Object> result = new HashMap<String, Object>();
		Map<Short, String> domains = new HashMap<Short, String>();
		List<Map<String, Object>> listAll = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < sids.length; ++i) {
			short sid = sids[i];
			String key = keys[i];
			Map<String, Object> events = dbSearchService.getEventListWithSessionKey(sid, key);
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) events.get("list");
			// Unboxing requires the service map to carry a non-null "hasNext" Boolean.
			boolean hasNext = (Boolean) events.get("hasNext");
			if (hasNext) domains.put(sid, key);
			listAll.addAll(list);
		}

		result.put("domains", domains.size() == 0 ? null : domains);
		result.put("events", listAll);
		return result;
	}

	/**
	 * Parses a JSON object that maps each sid string to an array of oids, such as
	 * {"3":[10,11],"4":[]}. An empty array means every alive oid of that domain. A key that is not
	 * a short raises NumberFormatException, and a value that is not an array of ints raises
	 * JSONException.
	 */
	private Map<Short, int[]> getDomainInfo(String domainJson)
		throws JSONException, DataServerException {
		Map<Short, int[]> domainInfo = new HashMap<Short, int[]>();
		JSONObject json = new JSONObject(domainJson);
		Iterator itr = json.keys();
		while(itr.hasNext()){
		    String key = (String) itr.next();
		    JSONArray values = json.getJSONArray(key);
		    short sid = Short.parseShort(key);
		    int[] oids;
		    if (values.length() == 0) {
		    	oids = agentListService.getAliveOidList(sid);
		    } else {
		    	oids = new int[values.length()];
			    for (int i = 0; i < values.length(); ++i) {
			    	oids[i] = values.getInt(i);
			    }
		    }
		    domainInfo.put(sid, oids);
		}

		return domainInfo;
	}

	/**
	 * Builds the same all-error-types array as findEventTableList, narrowing each ErrorTypeDef key
	 * to short.
	 */
	private short[] getErrorTypes() {
		int[] tmpEventTypeList = ErrorTypeDef.names.keyArray();
		short[] errorTypes = new short[tmpEventTypeList.length];
		for (int i = 0; i < tmpEventTypeList.length; i++) {
			errorTypes[i] = (short) tmpEventTypeList[i];
		}
		return errorTypes;
	}

	/**
	 * Returns the page for a key issued by /event/session/list/key, exactly as the service builds
	 * it.
	 */
	@RequestMapping(value = "/event/session/list", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventSessionList(@RequestParam short sid,
			String session) throws DataServerException {
		return dbSearchService.getEventListWithSessionKey(sid, session);
	}

	/**
	 * Issues a session key for an event list and returns it as {"session": key}. includeOnlyAlive
	 * is false unless the request sets it.
	 */
	@RequestMapping(value = "/event/session/list/key", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, String> findEventSessionListKey(@RequestParam short sid, long stime, long etime,
													   byte otype, int[] oidList, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent,
													   boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,
													   @RequestParam(required = false, defaultValue = "false") boolean includeOnlyAlive,
													   @RequestParam(required = false, defaultValue = "false") boolean checkCountZero) throws DataServerException {

		Map<String, String> result = new HashMap<String, String>();
		result.put("session", dbSearchService.getSessionKeyForEventList(sid, stime, etime,
				otype, oidList, errorTypes, eventLevelList,
				includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive));
		return result;
	}

	/**
	 * Returns the count data for a key issued by /event/session/count/key, exactly as the service
	 * builds it.
	 */
	@RequestMapping(value = "/event/session/count", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventSessionCount(@RequestParam short sid, byte otype,
			String session) throws DataServerException {
		return dbSearchService.getEventCountWithSessionKey(sid, otype, session);
	}

	/**
	 * Issues a session key for interval-based event counts. Both includeOnlyAlive and
	 * checkZeroCount default to false and are passed to the service.
	 */
	@RequestMapping(value = "/event/session/count/key", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, String> findEventSessionCountKey(@RequestParam short sid, long stime, long etime, byte otype,
			int[] oidList, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent,
			boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int intervalInMinute,
			@RequestParam(required = false, defaultValue = "false") boolean includeOnlyAlive,
			@RequestParam(required = false, defaultValue = "false") boolean checkZeroCount) throws DataServerException {
		Map<String, String> result = new HashMap<String, String>();
		result.put("session", dbSearchService.getSessionKeyForEventCount(sid, stime, etime,
				otype, oidList, errorTypes, eventLevelList,
				includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, intervalInMinute, includeOnlyAlive,
				checkZeroCount));
		return result;
	}

	/**
	 * Returns the error list page for a key from /error/session/list/key. The oids and otype are
	 * passed along with the key.
	 */
	@RequestMapping(value = "/error/session/list", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findErrorSessionList(@RequestParam short sid,
			byte otype, int[] oidList,
			String session) throws DataServerException {
		return dbSearchService.getErrorListWithSessionKey(sid, oidList, otype, session);
	}

	/**
	 * Issues an error-list session key. An applicationNameKey of -1 is used when the parameter is
	 * absent.
	 */
	@RequestMapping(value = "/error/session/list/key", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, String> findErrorSessionListKey(@RequestParam short sid, long stime,
			long etime, byte otype, int[] oidList, short[] errorTypes,
			@RequestParam(required = false, defaultValue = "-1") int applicationNameKey) throws DataServerException {

		Map<String, String> result = new HashMap<String, String>();
		result.put("session", dbSearchService.getSessionKeyForErrorList(sid, stime, etime,
				otype, oidList, errorTypes, applicationNameKey));
		return result;
	}

	/**
	 * POST endpoint returning the multi-domain error page for a key from
	 * /error/session/list/key/multi, wrapped in a PartialResponseBySession.
	 */
	@RequestMapping(value = "/error/session/list/multi", method = RequestMethod.POST)
	@ResponseBody
	public PartialResponseBySession<List<Map<String, Object>>> findErrorSessionListForMulti(
			String sessionKey) throws DataServerException {
		return dbSearchService.getMultiDomainSupportingErrorList(sessionKey);
	}

	/**
	 * Issues a multi-domain error-list key from a JSON mapping of domains to oids, which
	 * JSONUtil.getDomainToOids parses. The key is returned as a bare string body rather than
	 * inside a map.
	 */
	@RequestMapping(value = "/error/session/list/key/multi", method = RequestMethod.POST)
	@ResponseBody
	public String findErrorSessionListKeyForMulti(@RequestParam String oidsBySid,
			@RequestParam long stime, @RequestParam long etime,
			@RequestParam byte otype, @RequestParam("errorTypes[]") short[] errorTypes,
			@RequestParam(required = false, defaultValue = "-1") int applicationNameKey)
			throws DataServerException, JSONException {

		return dbSearchService.getSessionKeyForMultiDomainSupportingErrorList(JSONUtil.getDomainToOids(oidsBySid),
				stime, etime, otype, errorTypes, applicationNameKey);
	}

	/**
	 * Returns the error counts for a key from /error/session/count/key. checkZeroCount is passed
	 * to the service.
	 */
	@RequestMapping(value = "/error/session/count", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findErrorSessionCount(@RequestParam short sid, byte otype,
			int[] oidList, boolean checkZeroCount, String session) throws DataServerException {

		return dbSearchService.getErrorCountWithSessionKey(sid, oidList,
				otype, checkZeroCount, session);
	}

	/**
	 * Issues an error-count session key. Here intervalInMinute is a long, and applicationNameKey
	 * defaults to -1.
	 */
	@RequestMapping(value = "/error/session/count/key", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, String> findErrorSessionCountKey(@RequestParam short sid, long stime, long etime,
			byte otype, int[] oidList, short[] errorTypes, long intervalInMinute,
			@RequestParam(required = false, defaultValue = "-1") int applicationNameKey) throws DataServerException {
		Map<String, String> result = new HashMap<String, String>();
		result.put("session", dbSearchService.getSessionKeyForErrorCount(sid, stime, etime,
				otype, oidList, errorTypes, intervalInMinute, applicationNameKey));
		return result;
	}

	/**
	 * Ranks objects by one metric, then fetches that metric plus each extra metric for the top
	 * oids. The result is one row per ranked oid: its short name followed by one formatted value
	 * per condition. addRowFunctions must be at least as long as addMetrics, because they are read
	 * by the same index.
	 */
	@RequestMapping(value = "/metrics/topn", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Object>[] findMetricsTopN(@RequestParam short sid, long stime, long etime, byte otype, int[] oidList,
			short metrics, byte rowFunction, int topNCount, short[] addMetrics, byte[] addRowFunctions) throws DataServerException {

		INTS topnOidList = dbSearchService.findMetricsTopN(sid, stime, etime, otype, oidList, metrics, rowFunction, topNCount);

		// The ranked oids are joined as "7;3;" (each followed by a semicolon), and this one string
		// is the object list for every condition.
		int[] topnOids = topnOidList.value;
		String oidStr = "";
		for (int i = 0, len = topnOids.length; i < len; i++) {
			oidStr += String.valueOf(topnOids[i]) + ";";
		}

		byte[] otypeCondition = new byte[addMetrics.length + 1];
		String[] oidCondition = new String[addMetrics.length + 1];
		short[] metricsCondition = new short[addMetrics.length + 1];
		String[] rowFunctionCondition = new String[addMetrics.length + 1];


		// Condition 0 is the ranking metric and its function. Condition i is addMetrics[i-1] with
		// addRowFunctions[i-1]. For example, addMetrics [A] gives metrics [metrics, A] and oids
		// ["7;3;", "7;3;"].
		metricsCondition[0] = metrics;
		rowFunctionCondition[0] = String.valueOf(rowFunction);
		for (int i = 0; i < oidCondition.length; i++) {
			oidCondition[i] = oidStr;
			otypeCondition[i] = otype;
			if (i > 0) {
				metricsCondition[i] = addMetrics[i - 1];
				rowFunctionCondition[i] = String.valueOf(addRowFunctions[i - 1]);
			}
		}

		Map<Integer, String> systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));

		TLIST metricsTList = dbSearchService.findMetricsData(sid, stime, etime, (etime - stime) / 1000, otypeCondition,
				oidCondition, metricsCondition, rowFunctionCondition, 0, 5);

		// Instance j of each condition is put in the row of topnOids[j], so the service must
		// return instances in ranking order and no more of them than there are ranked oids.
		List<Object>[] rowList = new ArrayList[topnOids.length];

		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			List<Object> column = new ArrayList<Object>();
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				if (rowList[j] == null) {
					rowList[j] = new ArrayList<Object>();
					rowList[j].add(systemShortNames.get(topnOids[j]));
				}

				TLIST rowTList = (TLIST) instanceTList.get(j);

					// Only the first value of the first series of each instance is used, formatted
					// by ScreenFormatUtils with 2.
					DOUBLES data = (DOUBLES) rowTList.get(0);

						rowList[j].add(ScreenFormatUtils.formatNumber(data.get(0), 2));

			}

		}

		return rowList;
	}

	/**
	 * Returns top services, formatted through ViewFormatHelper. Type 1 resolves the "serviceHash"
	 * column as service text. Types 2 and 3 resolve the "hash" column both as SQL text and as
	 * external-call text, then pass true or false to the formatter. Any other type gives a null
	 * body.
	 */
	@RequestMapping(value = "/service/topn", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findServiceTopN(@RequestParam short sid, long stime, long etime, byte otype,
			int[] oidList, byte serviceDBType, String orderFieldName, int topNCount) throws DataServerException {

		TABLE table = dbSearchService.findServiceTopN(sid, stime, etime, otype, serviceDBType,
				orderFieldName, oidList, topNCount);

		List<Map<String, Object>> result = null;

		if (serviceDBType == 1) {
			TYPE_MAP hashNames = textDataService.getTexts(sid, stime, etime,
					ViewFormatHelper.getHashes(table, "serviceHash"), TextTypeDef.SERVICE);

			result = new ViewFormatHelper(servletContext).formatApplicationToList(sid, hashNames, table);

		} else if (serviceDBType == 2) {
			TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime,
					ViewFormatHelper.getHashes(table, "hash"), TextTypeDef.SQL);
			TYPE_MAP txHashNames = textDataService.getTexts(sid, stime, etime,
					ViewFormatHelper.getHashes(table, "hash"), TextTypeDef.EXTERNALCALL);

			result = new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, true);
		} else if (serviceDBType == 3) {

			TYPE_MAP sqlHashNames = textDataService.getTexts(sid, stime, etime,
					ViewFormatHelper.getHashes(table, "hash"), TextTypeDef.SQL);
			TYPE_MAP txHashNames = textDataService.getTexts(sid, stime, etime,
					ViewFormatHelper.getHashes(table, "hash"), TextTypeDef.EXTERNALCALL);

			result = new ViewFormatHelper(servletContext).formatSqlTxToList(sid, sqlHashNames, txHashNames, table, false);
		}

		return result;
	}

	/**
	 * Top event groups. Columns: 0 oid, 1 error type, 2 mxid, 3 level, 4 count. Names follow the
	 * event count rules: error type 0 uses the metric-event label and the MxDef name. Unlike the
	 * count endpoint, no row is dropped.
	 */
	@RequestMapping(value = "/event/topn", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findEventTopN(@RequestParam short sid, long stime, long etime, byte otype,
			int[] oidList, boolean includeMetricEvent, short[] errorTypeList, byte[] eventLevelList,
			boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int topNCount) throws DataServerException {

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		Map<Integer, String> systemShortNames = null;

		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		String domainName = domainService.get(sid).getShortName();
		TABLE table = dbSearchService.findEventTopN(sid, stime, etime, otype, oidList, includeMetricEvent,
				errorTypeList, eventLevelList, filterByShowAlertFlag, sendExternalNotificationFlag, topNCount);

		for (int i = 0; i < table.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			int oid = ((INT) table.get(i, 0)).intValue();
			short errorType = ((SHORT) table.get(i, 1)).shortValue();
			short mxid = ((SHORT) table.get(i, 2)).shortValue();

			byte eventLevel = ((BYTE) table.get(i, 3)).byteValue();
			int count = ((INT) table.get(i, 4)).intValue();
			String errorTypeName = I18nManager.get("ui.label.metricsEvent");
			String mxidName = "";
			String eventLevelName = EventLevelDef.names.getName(eventLevel);

			if (errorType != 0) {
				errorTypeName = ErrorTypeDef.names.getName(errorType);
			} else {
				mxidName = MxDef.names.getName(mxid);
			}

			map.put("name", oid == 0 ? domainName : systemShortNames.get(oid));
			map.put("errorTypeName", errorTypeName);
			map.put("mxidName", mxidName);
			map.put("eventLevelName", eventLevelName);
			map.put("count", count);
			result.add(map);

		}

		return result;
	}

	/**
	 * Top error groups. Columns: 0 oid, 1 error type, 2 count. Oid 0 takes the domain's short
	 * name, and any other oid needs system or business otype for its name lookup.
	 */
	@RequestMapping(value = "/error/topn", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findErrorTopN(@RequestParam short sid, long stime, long etime,
			byte otype, int[] oidList, short[] errorTypeList, int topNCount)
					throws DataServerException {

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		String domainName = domainService.get(sid).getShortName();
		TABLE table = dbSearchService.findErrorTopN(sid, stime, etime, otype, oidList, errorTypeList, topNCount);
		Map<Integer, String> systemShortNames = null;

		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		for (int i = 0; i < table.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			int oid = ((INT) table.get(i, 0)).intValue();

			map.put("name", oid == 0 ? domainName : systemShortNames.get(oid));
			map.put("errorTypeName", ErrorTypeDef.names.getName(((SHORT) table.get(i, 1)).shortValue()));
			map.put("count", ((INT) table.get(i, 2)).intValue());
			result.add(map);
		}

		return result;
	}

	/**
	 * Summarizes the extra metrics per object and time. Columns: 0 oid, 1 time in milliseconds,
	 * then one DOUBLE per addMetrics entry, emitted as col0, col1 and so on. Times are formatted
	 * as "yyyy-MM-dd HH:mm" in the JVM's default time zone.
	 */
	@RequestMapping(value = "/metrics/summary", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findMetricsSummary(@RequestParam short sid, String sdate, String edate,
			long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oidList,
			short[] addMetrics, byte[] addRowFunctions) throws DataServerException {

		TABLE table = dbSearchService.findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay,
				intervalInMinute, otype, oidList, addMetrics, addRowFunctions);

		Map<Integer, String> systemShortNames = null;

		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oidList));
		}

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Calendar c = Calendar.getInstance();

		String name;

		for (int i = 0; i < table.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();

			name = null;

			// Oid 0 is labelled with the domain's short name, looked up again for each such row.
			if (((INT) table.get(i, 0)).intValue() == 0) {
				name = domainService.get(sid).getShortName();
			} else {
				name = systemShortNames.get(((INT) table.get(i, 0)).intValue());
			}
			map.put("name", name);

			c.setTimeInMillis(((LONG) table.get(i, 1)).longValue());

			map.put("time", timeFormat.format(c.getTime()));

			for (int j = 0; j < addMetrics.length; j++) {

				map.put("col" + j, ((DOUBLE) (Object) table.get(i, 2 + j)).doubleValue());
			}

			result.add(map);
		}

		return result;
	}

	/**
	 * Summary across domains. Each oidList entry is cast to a short sid and queried with object id
	 * 0, and its rows are labelled with that domain's short name. Every later domain is merged
	 * into the first non-empty result through caculateMultiDomainForMetricsSummary.
	 */
	@RequestMapping(value = "/metrics/summary/multidomain", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> findMetricsSummaryForMultiDomain(@RequestParam short sid, String sdate, String edate,
			   long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oidList,
			   short[] addMetrics, byte[] addRowFunctions) throws DataServerException {

		Map<Integer, String> systemShortNames = null;

		if (otype == OTypeDef.system) {
			systemShortNames = agentListService.getShortNames(sid, new INTS(oidList));
		}

		List<Map<String, Object>> total = new ArrayList<Map<String, Object>>();
		int metricsLength = addMetrics.length;
		int [] emptyOid = {0};
		for (int tempOid : oidList) {
			short tempSid = (short)tempOid;
			TABLE table = dbSearchService.findMetricsSummary(tempSid, sdate, edate, startTimeInDay, endTimeInDay,
					intervalInMinute, otype, emptyOid, addMetrics, addRowFunctions);

			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			Calendar c = Calendar.getInstance();

			String name;
			for (int i = 0; i < table.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				name = domainService.get(tempSid).getShortName();
				map.put("name", name);
				c.setTimeInMillis(((LONG) table.get(i, 1)).longValue());
				map.put("time", timeFormat.format(c.getTime()));
				for (int j = 0; j < metricsLength; j++) {

					map.put("col" + j, ((DOUBLE) (Object) table.get(i, 2 + j)).doubleValue());
				}
				result.add(map);
			}

			// The first domain's rows become the running total, and every later domain's rows are
			// folded into it. A later domain with no rows is skipped.
			if (total.size() == 0) {
				total = result;
			} else if (result.size() > 0) {
				caculateMultiDomainForMetricsSummary(total, result, metricsLength);
			}
		}

		return total;
	}

	/**
	 * Combines only the first row of each list. Names are joined with a comma and each colN is
	 * summed through toString and Double.valueOf. For example, "A" with col0 1.5 and "B" with col0
	 * 2.0 become "A,B" with 3.5. Other rows of total keep the first domain's values.
	 */
	private void caculateMultiDomainForMetricsSummary(List<Map<String, Object>> total, List<Map<String, Object>> result, int metricsLength) {
		Map<String, Object> first = total.get(0);
		Map<String, Object> second = result.get(0);
		first.put("name", first.get("name") + "," + second.get("name"));
		for (int i = 0; i < metricsLength; i++) {

			first.put("col" + i, Double.valueOf(first.get("col" + i).toString()) + Double.valueOf(second.get("col" + i).toString()));
		}

	}

	/**
	 * Gives per-hour event counts for one calendar day. The day starts at
	 * CalendarIgnoreDaylightSavingTime.getDayStartTime and is taken as exactly 86,400,000 ms.
	 * Three metric conditions are queried with function -1. Counts are summed across all
	 * instances, truncated to int, and returned as 24 rows labelled hour 1 to 24.
	 */
	@RequestMapping(value = "/event/level", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public List<Map<String, Integer>> findEventCountByLevelNew(@RequestParam short sid, int year, int month, int day, byte otype, int[] oids) throws DataServerException {

		List<Map<String, Integer>> result = new ArrayList<Map<String, Integer>>();

		short[] metrics = new short[] {111, 112, 113};
		byte[] functions = new byte[] {-1,-1,-1};

		long stime = CalendarIgnoreDaylightSavingTime.getDayStartTime(year, month, day);
		long etime = stime + (1 * 24) * 60 * 60 * 1000;
		// Row z is data point z, and column i is condition i. Output columns 0, 1 and 2 are
		// labelled normal, warning and fatal in that order. So each series may hold at most 24
		// points and the result at most 3 conditions, or the array index overflows.
		int [][] timeValues = new int[24][3];

		TLIST metricsTList;
		metricsTList = dbSearchService.findMetricsDataForEvent(sid, stime, etime, otype, oids, metrics, functions);
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				TLIST rowTList = (TLIST) instanceTList.get(j);
				DOUBLES data = (DOUBLES) rowTList.get(0);
				for (int z = 0, len4 = data.length(); z < len4; z++) {

					if (timeValues[z] == null) {
						timeValues[z] = new int[3];
					}

					timeValues[z][i] += (int)data.get(z);
				}
			}
		}

		for (int i = 0; i < timeValues.length; i++) {
			Map<String, Integer> row = new HashMap<String, Integer>();
			row.put("hour", i + 1);
			row.put("normal", timeValues[i][0]);
			row.put("warning", timeValues[i][1]);
			row.put("fatal", timeValues[i][2]);

			result.add(row);
		}

		return result;
	}

	/**
	 * Lists events in one hour of a given day, from getDayStartTime(year, month, day, hour) plus
	 * 3,600,000 ms. All error types and metric events are included. Unlike the listAll variant,
	 * filterByShowAlertFlag is true here, and the caller supplies the event levels.
	 */
	@RequestMapping(value = "/event/list/hour", method = RequestMethod.GET, params = "format=json")
	@ResponseBody
	public Map<String, Object> findEventTableList(@RequestParam short sid, int year, int month, int day, int hour, byte otype, int[] oids, byte [] eventLevels, int countLimit, long timeLimit) throws DataServerException {

		int [] allErrorType = ErrorTypeDef.names.keyArray();
		short [] errorTypes = new short[allErrorType.length];
		for (int i = 0; i < errorTypes.length; i++) {
			errorTypes[i] = (short) allErrorType[i];
		}
		boolean filterByShowAlertFlag = true;
		boolean sendExternalNotificationFlag = false;
		boolean includeMetricEvent = true;
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		long stime = CalendarIgnoreDaylightSavingTime.getDayStartTime(year, month, day, hour);
		long etime = stime + (1 * 60 * 60 * 1000);
		TMAP tmap = dbSearchService.findEventTableList(sid, stime, etime, otype, oids, errorTypes, eventLevels, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, countLimit, timeLimit);
		TABLE table = (TABLE) tmap.get("result");
		dataMap.put("resultCode", tmap.byteValue("commandResultCode"));
		dataMap.put("list", eventRuleService.getEventList(sid, stime, etime, table));
		return dataMap;
	}
}
