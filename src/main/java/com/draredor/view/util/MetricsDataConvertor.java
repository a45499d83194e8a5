/*
 * Turns monitoring data (nested maps, record lists, tables, float arrays and active-service lists)
 * into JSON strings or plain maps for the view, nearly always wrapped as {key: ...} under the
 * caller's key. Most converters walk sid, then mxid or oid, and rebuild the same nesting with
 * HashMaps before handing it to org.json. Active-service counters sort each service into four
 * buckets using the "range1".."range3" thresholds, either per second or per elapsed time. Several
 * methods pass their arguments unchanged to JSONUtil. Every method is static, and the only state
 * they share is what the caller passes in.
 */
package com.draredor.view.util;

import com.draredor.data.db.StoreKey;
import com.draredor.data.viewdata.ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.data.viewdata.ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.CountAsElapsedTimeOrRunningTimeSecondSectionViewData;
import com.draredor.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.draredor.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.draredor.view.domain.DataServer;
import com.draredor.view.wrapper.RecentDetailGcTimeUsageWrapper;
import com.draredor.view.wrapper.RecentDetailHeapUsageWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.core.OID;
import jennifer.def.ErrorTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.FLOATS;
import jennifer.lang.INT;
import jennifer.lang.NUMBERA;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.TableHelper;
import jennifer.lang.record.RealtimeMetricsRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsDataConvertor {

  /**
   * Private so the class is never instantiated; every member is static.
   */
  private MetricsDataConvertor() {
  }

  /**
   * Builds {key: {"ErrorCode": code}} for reporting a failure under the same top-level key a
   * successful reply would use.
   */
  public static String getErrorMessage(String key, short code) {
    Map<String, Map<String, Short>> result = new HashMap<>();
    Map<String, Short> codeMap = new HashMap<>();
    codeMap.put("ErrorCode", code);
    result.put(key, codeMap);

    // org.json turns the nested Map into nested objects, so the code comes out as a JSON number.
    return (new JSONObject(result)).toString();
  }
  /**
   * Builds {key: {sid: {mxid: {dataServerTime, list: {oid: {snapshotId, list: [{time,
   * value}]}}}}}} from the per-sid, per-mxid record maps; each leaf list is sorted by time
   * ascending.
   */
  public static String getRecentData(String key, Map<Short, Map<Short, TMAP>> dataMap) {

     Map<String, Object> resultMap = new HashMap<>();
    Map<Short, Object> map = new HashMap<>();

    Set<Short> set = dataMap.keySet();
    Iterator<Short> iterator = set.iterator();
    while (iterator.hasNext()) {
      Map<Short, Object> infoMapBySid = new HashMap<>();
      short sid = iterator.next();
      Map<Short, TMAP> domainMap = dataMap.get(sid);
      Set<Short> mxidSet = domainMap.keySet();
      Iterator<Short> iterator2 = mxidSet.iterator();
      while (iterator2.hasNext()) {
        // Keyed by the int from StoreKey.getOID(), so two store keys that give the same oid
        // overwrite each other and only the last one visited stays.
        Map<Integer, Object> temp = new HashMap<>();
        Map<String, Object> infoMapByMxid = new HashMap<>();
        short mxid = iterator2.next();

        TMAP data = domainMap.get(mxid);
        long dataServerTime = data.longValue("dataServerTime");
        TMAP values = (TMAP) data.get("values");
        // The keys of "values" are store keys written as decimal strings; each is parsed back to a
        // long to build a StoreKey.
        Enumeration enumeration = values.keys();
        while (enumeration.hasMoreElements()) {
          Map<String, Object> infoMapByOid = new HashMap<>();
          String storeKey = (String) enumeration.nextElement();
          // Long.parseLong throws NumberFormatException for any key that is not a plain decimal
          // long, which aborts the whole conversion.
          StoreKey skey = new StoreKey(Long.parseLong(storeKey));

          TMAP infoTMapByOid = (TMAP) values.get(storeKey);
          TLIST tlist = (TLIST) infoTMapByOid.get("pairs");
          String snapshotId = infoTMapByOid.stringValue("snapshotId");

          List<Map<String, Object>> tempList = new ArrayList<>();
          int max = tlist.size();
          for (int i = 0; i < max; i++) {
            Map<String, Object> rowMap = new HashMap<>();

            TMAP row = (TMAP) tlist.get(i);
            long time = row.longValue("time");
            double value = row.doubleValue("value");
            rowMap.put("time", time);
            rowMap.put("value", FormatUtil.toFixed(value, 2));
            tempList.add(rowMap);
          }

          // Pairs may arrive in any order; sorting by the boxed "time" value puts each list in
          // ascending time order, e.g. times 300, 100, 200 come out as 100, 200, 300.
          Collections.sort(tempList, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
              Long key = (Long) o1.get("time");
              Long key2 = (Long) o2.get("time");
              return key.compareTo(key2);
            }
          });

          infoMapByOid.put("snapshotId", snapshotId);
          infoMapByOid.put("list", tempList);
          temp.put(skey.getOID(), infoMapByOid);
        }

        infoMapByMxid.put("dataServerTime", dataServerTime);
        infoMapByMxid.put("list", temp);
        infoMapBySid.put(mxid, infoMapByMxid);
      }
      map.put(sid, infoMapBySid);
    }

    resultMap.put(key, map);
    // org.json writes the Short and Integer map keys as strings, so sids, mxids and oids appear as
    // JSON object names.
    return (new JSONObject(resultMap)).toString();
  }

  /**
   * Wraps the heap-usage response and returns it nested under key, then sid, then oid, each level
   * as a JSON object.
   */
  public static String getRecentHeapDetailUsage(String key, short sid, int oid, GetRecentDetailHeapUsageResponse recentDetailSunHeapUsageResponse) throws JSONException {
    RecentDetailHeapUsageWrapper wrapper = new RecentDetailHeapUsageWrapper(recentDetailSunHeapUsageResponse);

    JSONObject result = new JSONObject();
    result.put(key, new JSONObject());
    result.getJSONObject(key).put(String.valueOf(sid), new JSONObject());
    // Produces {key: {sid: {oid: wrapper}}}, with sid and oid as string keys and the wrapper's
    // fields, nested maps included, written out as JSON.
    result.getJSONObject(key).getJSONObject(String.valueOf(sid)).put(String.valueOf(oid), new JSONObject(new Gson().toJson(wrapper)));

    return result.toString();
  }

  /**
   * Same {key: {sid: {oid: ...}}} envelope as the heap detail reply, but the innermost object
   * holds only the snapshotId.
   */
  public static String getRecentHeapDetailUsagePacket(String key, short sid, int oid, String snapshotId) throws JSONException {
    JSONObject result = new JSONObject();
    result.put(key, new JSONObject());
    result.getJSONObject(key).put(String.valueOf(sid), new JSONObject());
    JSONObject o = new JSONObject();
    o.put("snapshotId", snapshotId);
    result.getJSONObject(key).getJSONObject(String.valueOf(sid)).put(String.valueOf(oid), o);

    return result.toString();
  }

  /**
   * Same envelope as getRecentHeapDetailUsage, filled from a GC-time response. Gson serializes the
   * wrapper and org.json parses that text again, so it nests as an object and not as a quoted
   * string.
   */
  public static String getRecentGcTimeDetailUsage(String key, short sid, int oid, GetRecentGcTimeDiffByMemoryAreaResponse recentDetailGcTimeUsageResponse) throws JSONException {
    RecentDetailGcTimeUsageWrapper wrapper = new RecentDetailGcTimeUsageWrapper(recentDetailGcTimeUsageResponse);

    JSONObject result = new JSONObject();
    result.put(key, new JSONObject());
    result.getJSONObject(key).put(String.valueOf(sid), new JSONObject());
    result.getJSONObject(key).getJSONObject(String.valueOf(sid)).put(String.valueOf(oid), new JSONObject(new Gson().toJson(wrapper)));

    return result.toString();
  }

  /**
   * Same envelope with an empty innermost object, for callers that only need the sid/oid path.
   */
  public static String getRecentGcTimeDetailUsagePacket(String key, short sid, int oid) throws JSONException {
    JSONObject result = new JSONObject();
    result.put(key, new JSONObject());
    result.getJSONObject(key).put(String.valueOf(sid), new JSONObject());
    result.getJSONObject(key).getJSONObject(String.valueOf(sid)).put(String.valueOf(oid), new JSONObject());

    return result.toString();
  }

  /**
   * Builds {key: {dateCondition: {data: [floats], time}}}. It walks the date conditions of the
   * value map, so a condition that appears only in timeByDateCondition is ignored.
   */
  public static String getBaselineDate(String key, Map<String, Long> timeByDateCondition, Map<String, NUMBERA> min5ValuesByDateCondition) {
    Map<String, Map<String, Object>> result = new HashMap<>();
    Iterator<String> dateConditions = min5ValuesByDateCondition.keySet().iterator();

    Map<String, Object> resultMap = new HashMap<>();
    while (dateConditions.hasNext()) {
      String dateCondition = dateConditions.next();
      NUMBERA data = min5ValuesByDateCondition.get(dateCondition);
      // May be null when the time map has no entry for this condition; it is stored as is.
      Long time = timeByDateCondition.get(dateCondition);
      // Conditions whose NUMBERA is null are left out of the output entirely, so the output has no
      // entry for them.
      if (data != null) {
        Map<String, Object> dataNDateMap = new HashMap<>();
        List<Float> resultData = new ArrayList<>();

        // Copies each element as a float into a List so org.json emits a JSON array of numbers.
        int max = data.length();
        for (int j = 0; j < max; j++) {
          resultData.add(data.floatValue(j));
        }
        
        dataNDateMap.put("data", resultData);
        dataNDateMap.put("time", time);

        resultMap.put(dateCondition, dataNDateMap);
      }
    }
    result.put(key, resultMap);

    return (new JSONObject(result)).toString();
  }

  /**
   * Builds {key: {sid: {oid: [floats]}}} from per-oid NUMBERA series. A sid is always written,
   * even when all its oids had null data and its map is empty.
   */
  public static String standardMinSingle(String key, Map<Short, Map<Integer, NUMBERA>> dataMap) throws JSONException {
    Map<String, Map<Short, Map<Integer, List<Float>>>> result = new HashMap<>();
    Set<Short> setSid = dataMap.keySet();
    Iterator<Short> iterator = setSid.iterator();
    Map<Short, Map<Integer, List<Float>>> map = new HashMap<>();

    while (iterator.hasNext()) {
      short sid = iterator.next();
      Map<Integer, NUMBERA> dataByOid = dataMap.get(sid);
      Map<Integer, List<Float>> resultOidMap = new HashMap<>();

      Set<Integer> setOid = dataByOid.keySet();
      Iterator<Integer> iterator2 = setOid.iterator();
      while (iterator2.hasNext()) {
        Integer oid = iterator2.next();
        NUMBERA data = dataByOid.get(oid);
        // Null series are dropped, so that oid has no entry and does not show as an empty array.
        if (data != null) {
          List<Float> resultData = new ArrayList<>();

          int max=data.length();
          for (int j = 0; j < max; j++) {
            resultData.add(data.floatValue(j));
          }
          resultOidMap.put(oid, resultData);
        }
      }
      map.put(sid, resultOidMap);
    }
    result.put(key, map);

    return (new JSONObject(result)).toString();
  }

  /**
   * Builds {key: {sid: [event rows]}} from one TABLE per sid. Each row copies the table columns
   * and adds readable names for the error type and mxid, plus the detail message and service name
   * found by their hashes.
   */
  public static String getEvent(String key, Map<Short, TABLE> tableMap, Map<Short, TYPE_MAP> serviceNameMap,
                                Map<Short, TYPE_MAP> messageMap) throws JSONException {
    Set<Short> sidSet = tableMap.keySet();
    Iterator<Short> iterator = sidSet.iterator();
    Map<String, Map<Short, List<Map<String, Object>>>> result = new HashMap<>();
    Map<Short, List<Map<String, Object>>> map = new HashMap<>();

    while (iterator.hasNext()) {
      short sid = iterator.next();

      TABLE table = tableMap.get(sid);
      // Both lookup maps are read with the same sid as the table map, so every sid in tableMap
      // must also be present in serviceNameMap and messageMap.
      TYPE_MAP serviceName = serviceNameMap.get(sid);
      TYPE_MAP message = messageMap.get(sid);
      TableHelper helper = new TableHelper(table);
      List<Map<String, Object>> list = new ArrayList<>();
      for (int i = 0; i < helper.size(); i++) {
        Map<String, Object> row = new HashMap<>();
        row.put("time", helper.longValue(i, "time"));
        row.put("oid", helper.intValue(i, "oid"));
        row.put("errorType", helper.shortValue(i, "errorType"));
        row.put("errorTypeName", ErrorTypeDef.names.getName(helper.shortValue(i, "errorType")));
        row.put("mxid", helper.shortValue(i, "mxid"));
        // An mxid of zero or below gets an empty mxName and is not looked up in MxDef.names.
        if (helper.shortValue(i, "mxid") > 0) {
          row.put("mxName", MxDef.names.getName(helper.shortValue(i, "mxid")));
        } else {
          row.put("mxName", "");
        }
        row.put("eventLevel", helper.byteValue(i, "eventLevel"));
        row.put("message", helper.stringValue(i, "message"));
        row.put("value", helper.doubleValue(i, "value"));
        row.put("otype", helper.byteValue(i, "otype"));
        row.put("detailMessageHash", helper.intValue(i, "detailMessageHash"));
        row.put("relevantServiceNameHash", helper.intValue(i, "relevantServiceNameHash"));
        row.put("relevantTxId", helper.intValue(i, "relevantTxId"));

        // The hash columns are wrapped in INT because the TYPE_MAP lookups are keyed by that type
        // and not by a bare int.
        row.put("detailMessage", message.stringValue(new INT(helper.intValue(i, "detailMessageHash"))));
        row.put("relevantServiceName",serviceName.stringValue(new INT( helper.intValue(i, "relevantServiceNameHash"))));

        list.add(row);
      }

      map.put(sid, list);
    }

    result.put(key, map);
    return (new JSONObject(result)).toString();
  }

  /**
   * Returns {key: {data: dataMap, range: legend}}. The thresholds arrive in milliseconds and are
   * cut to whole seconds for the legend, e.g. 3000/8000/15000 gives "0-3,3-8,8-15,15-".
   */
  public static String getActiveServiceCountByRunningModeString(String key, Map<Short, Map<Integer, Map<Byte, int[]>>> dataMap, Map<String, Integer> range) throws JSONException {
    Map<String, Object> resultMap = new HashMap<>();
    // Integer division drops fractions, so 2500 ms shows as 2 in the legend. Each of the three
    // keys must be present, or unboxing the null throws.
    int range1 = range.get("range1")/1000;
    int range2 = range.get("range2")/1000;
    int range3 = range.get("range3")/1000;

    String legend = String.format("0-%d,%d-%d,%d-%d,%d-", range1, range1, range2, range2, range3, range3);

    // The int[] leaves of dataMap become JSON arrays of four counts when org.json writes the map.
    resultMap.put("data", dataMap);
    resultMap.put("range", legend);

    JSONObject json = new JSONObject();
    json.put(key, resultMap);
    return json.toString();
  }

  /**
   * Same reply as getActiveServiceCountByRunningModeString, for per-oid count arrays that are not
   * split by running mode.
   */
  public static String getActiveServiceString(String key, Map<Short, Map<Integer, int[]>> dataMap, Map<String, Integer> range) throws JSONException {
    Map<String, Object> resultMap = new HashMap<>();
    int range1 = range.get("range1")/1000;
    int range2 = range.get("range2")/1000;
    int range3 = range.get("range3")/1000;

    String legend = String.format("0-%d,%d-%d,%d-%d,%d-", range1, range1, range2, range2, range3, range3);

    resultMap.put("data", dataMap);
    resultMap.put("range", legend);

    JSONObject json = new JSONObject();
    json.put(key, resultMap);
    return json.toString();
  }

  /**
   * Builds sid -> oid -> value. Each sid's TLIST is matched to oidsBySid by position, so entry i
   * belongs to oids[i].
   */
  public static Map<Short, Map<Integer, Object>> getRealtime(Map<Short, int[]> oidsBySid, Map<Short, TLIST> data) throws JSONException {
    Map<Short, Map<Integer, Object>> map = new HashMap<>();
    Iterator<Short> iter = data.keySet().iterator();
    while (iter.hasNext()) {
      short sid = iter.next();

      TLIST list = data.get(sid);
      // The oid array for a sid must exist and be at least as long as that sid's list, or the loop
      // throws.
      int[] oids = oidsBySid.get(sid);
      Map<Integer, Object> innerMap = new HashMap<>();

      int cnt = list.size();
      for (int i = 0; i < cnt; i++) {
        int oid = oids[i];
        TYPE value = list.get(i);
        float f = 0.0f;
        float[] fa = null;

        // Numeric entries become one formatted scalar. FLOATS entries keep their raw float array.
        // A null or other entry is treated as 0.0 and formatted like a number.
        if (value != null && value.isNumber()) {
          f = value == null ? 0.0f : value.getNumberValue();
        } else if (value instanceof FLOATS) {
          fa =((FLOATS)value).value;
        }

        innerMap.put(oid, fa != null ? fa : FormatUtil.toFixed(f, 2));
      }

      map.put(sid, innerMap);
    }

    return map;
  }

  /**
   * This method and those from getSysCpuDetails to the end of the class forward their arguments
   * unchanged to a JSONUtil method and return its string.
   */
  public static String standardMinSingleByMetrics(String key, short sid, List<Map<Short, NUMBERA>> datas) throws JSONException {
    return JSONUtil.standardMinSingleByMetrics(key, sid, datas);
  }

  // Sums the per-second counts (0..30s) into the four configured range sections
  private static Map<Byte, int[]> caculateActiveServiceNActiveSqlCount(final List<Integer> activeSerivceCountPerSecondSectionFrom0To30Over, final List<Integer> activeSqlCountPerSecondSectionFrom0To30Over, final Map<String, Integer> range) {
    // An empty list means no data for this oid; null tells the caller to leave the oid out of its
    // result.
    if (activeSerivceCountPerSecondSectionFrom0To30Over.size() == 0 || activeSqlCountPerSecondSectionFrom0To30Over.size() == 0) return null;

    // Thresholds are in milliseconds and become second indexes, e.g. 3000/8000/15000 gives
    // sections [0,3), [3,8), [8,15) and [15,30].
    int range1Sec = range.get("range1")/1000;
    int range2Sec = range.get("range2")/1000;
    int range3Sec = range.get("range3")/1000;

    final int[] activeServiceCount4Section = new int[4];
    final int[] activeSqlCount4Section = new int[4];

    for (int sec = 0; sec < range1Sec; sec++) {
      activeServiceCount4Section[0] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
      activeSqlCount4Section[0] += activeSqlCountPerSecondSectionFrom0To30Over.get(sec);
    }
    for (int sec = range1Sec; sec < range2Sec; sec++) {
      activeServiceCount4Section[1] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
      activeSqlCount4Section[1] += activeSqlCountPerSecondSectionFrom0To30Over.get(sec);
    }
    for (int sec = range2Sec; sec < range3Sec; sec++) {
      activeServiceCount4Section[2] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
      activeSqlCount4Section[2] += activeSqlCountPerSecondSectionFrom0To30Over.get(sec);
    }
    // The upper bound is inclusive, so index 30 is read and each list needs at least 31 entries. A
    // range3 above 31000 ms leaves the last loop empty.
    for (int sec = range3Sec; sec <= 30; sec++) {
      activeServiceCount4Section[3] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
      activeSqlCount4Section[3] += activeSqlCountPerSecondSectionFrom0To30Over.get(sec);
    }

    // Byte 0 holds the four service sums and byte 1 the four SQL sums, matching the layout the
    // running-mode legend expects.
    final Map<Byte, int[]> countMap = new HashMap<>();
    countMap.put((byte) 0, activeServiceCount4Section);
    countMap.put((byte) 1, activeSqlCount4Section);

    return countMap;
  }

  /**
   * Makes per-oid section counts from the per-second summaries. Oid 0 takes the domain totals; any
   * other oid takes its instance-bunch entry when one exists.
   */
  public static Map<Integer, Map<Byte, int[]>> getActiveServiceCountByRunningMode(final int[] oids, final ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData activeServiceCountViewData, final ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData activeSqlCountViewData, final Map<String, Integer> range) {
    final Map<Integer, Map<Byte, int[]>> map = new HashMap<>();

    // Sorts the caller's array in place, so the caller sees the new order afterwards.
    if (oids.length > 1) Arrays.sort(oids);

    final int cnt = oids.length;
    for (int i = 0; i < cnt; i++) {
      final int oid = oids[i];
      // The 31 is only an initial capacity; the list is still empty, so an oid missing from a
      // bunch map leads the helper to return null.
      List<Integer> activeSerivceCountPerSecondSectionFrom0To30Over = new ArrayList(31);
      List<Integer> activeSqlCountPerSecondSectionFrom0To30Over = new ArrayList(31);
      if (oid == 0) {
        activeSerivceCountPerSecondSectionFrom0To30Over = activeServiceCountViewData.countForDomain.countPerSecondSectionFrom0To30;
        activeSqlCountPerSecondSectionFrom0To30Over = activeSqlCountViewData.countForDomain.countPerSecondSectionFrom0To30;
      } else {
        if (activeServiceCountViewData.countForInstanceBunch.containsKey(oid)) {
          activeSerivceCountPerSecondSectionFrom0To30Over = activeServiceCountViewData.countForInstanceBunch.get(oid).countPerSecondSectionFrom0To30;
        }
        if (activeSqlCountViewData.countForInstanceBunch.containsKey(oid)) {
          activeSqlCountPerSecondSectionFrom0To30Over = activeSqlCountViewData.countForInstanceBunch.get(oid).countPerSecondSectionFrom0To30;
        }
      }
      Map<Byte, int[]> countMap = caculateActiveServiceNActiveSqlCount(activeSerivceCountPerSecondSectionFrom0To30Over, activeSqlCountPerSecondSectionFrom0To30Over, range);
      // Oids with no service or no SQL data are left out, so the map can hold fewer entries than
      // oids.
      if (countMap != null) map.put(oid, countMap);
    }

    return map;
  }

  /**
   * Counts active services from a raw list instead of summaries: services by elapsed time, and SQL
   * (running mode 1) and external calls (running mode 2) by running time. Each kind goes into four
   * buckets per oid, with totals under oid 0.
   */
  @Deprecated
  public static Map<Integer, Map<Byte, int[]>> getActiveServiceCountByRunningMode(final short sid, final int[] oids, final ActiveServiceViewData[] list, final Map<String, Integer> range) {
    final Map<Integer, Map<Byte, int[]>> map = new HashMap<>();

    final int[] activeServiceCountTot = {0, 0, 0, 0};
    final int[] activeSqlCountTot = {0, 0, 0, 0};
    final int[] activeExternalCallCountTot = {0, 0, 0, 0};
    int elapsedTime = 0;
    int runningTime = 0;
    int range1 = 0;
    int range2 = 0;
    int range3 = 0;

    if (oids.length > 1) Arrays.sort(oids);

    if (list != null) {
      int cnt = list.length;
      for (int i = 0; i < cnt; i++) {
        final ActiveServiceViewData activeService = list[i];

        int[] activeServiceCountArr = null;
        int[] activeSqlCountArr = null;
        int[] activeExternalcallCountArr = null;

        int oid = activeService.getOid();

        // After sorting, oids[0] == 0 means oid 0 was asked for, and then services of every oid
        // are counted. Otherwise only listed oids count. With a non-empty list, oids must not be
        // empty, or reading oids[0] throws.
        if (oids[0] == 0 ||  Arrays.binarySearch(oids, oid) > -1) {
          Map<Byte, int[]> countMap = null;
          // draw data by instanceBunch
          if (map.containsKey(oid)) {
            countMap = map.get(oid);
            activeServiceCountArr = countMap.get((byte) 0);
            activeSqlCountArr = countMap.get((byte) 1);
            activeExternalcallCountArr = countMap.get((byte) 2);
          } else {
            activeServiceCountArr = new int[4];
            activeSqlCountArr = new int[4];
            activeExternalcallCountArr = new int[4];

            countMap = new HashMap<>();
            countMap.put((byte) 0, activeServiceCountArr);
            countMap.put((byte) 1, activeSqlCountArr);
            countMap.put((byte) 2, activeExternalcallCountArr);

            map.put(oid, countMap);
          }

          elapsedTime = activeService.getElapsedTime();
          runningTime = activeService.getRunningTime();
          // Thresholds are compared here in milliseconds. With 3000/8000/15000, an elapsed time of
          // 5000 falls in bucket 1 and 20000 in bucket 3.
          range1 = range.get("range1");
          range2 = range.get("range2");
          range3 = range.get("range3");

          if (elapsedTime < range1) {
            activeServiceCountArr[0]++;
            activeServiceCountTot[0]++;
          } else if (elapsedTime < range2) {
            activeServiceCountArr[1]++;
            activeServiceCountTot[1]++;
          } else if (elapsedTime < range3) {
            activeServiceCountArr[2]++;
            activeServiceCountTot[2]++;
          } else {
            activeServiceCountArr[3]++;
            activeServiceCountTot[3]++;
          }

          // Mode 0 counts only toward the service buckets. Modes other than 1 or 2 are checked for
          // running time but added to no array.
          if (activeService.getRunningMode() != 0) {
            if (runningTime < range1) {
              if (activeService.getRunningMode() == 1) {
                activeSqlCountArr[0]++;
                activeSqlCountTot[0]++;
              } else if (activeService.getRunningMode() == 2) {
                activeExternalcallCountArr[0]++;
                activeExternalCallCountTot[0]++;
              }
            } else if (runningTime < range2) {
              if (activeService.getRunningMode() == 1) {
                activeSqlCountArr[1]++;
                activeSqlCountTot[1]++;
              } else if (activeService.getRunningMode() == 2) {
                activeExternalcallCountArr[1]++;
                activeExternalCallCountTot[1]++;
              }
            } else if (runningTime < range3) {
              if (activeService.getRunningMode() == 1) {
                activeSqlCountArr[2]++;
                activeSqlCountTot[2]++;
              } else if (activeService.getRunningMode() == 2) {
                activeExternalcallCountArr[2]++;
                activeExternalCallCountTot[2]++;
              }
            } else {
              if (activeService.getRunningMode() == 1) {
                activeSqlCountArr[3]++;
                activeSqlCountTot[3]++;
              } else if (activeService.getRunningMode() == 2) {
                activeExternalcallCountArr[3]++;
                activeExternalCallCountTot[3]++;
              }
            }
          }
        }
      }
    }

    // Every requested oid with no matching service gets zero counts. The same zero array is put
    // under all three kinds and all such oids.
    int[] noData = { 0, 0, 0, 0 };
    int cnt = oids.length;
    for (int i = 0; i < cnt; i++) {
      if (!map.containsKey(oids[i])) {
        Map<Byte, int[]> countMap = new HashMap<>();
        countMap.put((byte) 0, noData);
        countMap.put((byte) 1, noData);
        countMap.put((byte) 2, noData);
        map.put(oids[i], countMap);
      }
    }

    Map<Byte, int[]> countMap = new HashMap<>();
    countMap.put((byte) 0, activeServiceCountTot);
    countMap.put((byte) 1, activeSqlCountTot);
    countMap.put((byte) 2, activeExternalCallCountTot);
    // Written last, so the totals replace any per-oid entry that was kept under oid 0.
    map.put(0, countMap);

    return map;
  }

  /**
   * Counts services per oid into four elapsed-time buckets, in milliseconds, and puts the totals
   * across all counted services under oid 0.
   */
  public static Map<Integer, int[]> getActiveService(final short sid, final int[] oids, final ActiveServiceViewData[] list, final Map<String, Integer> range) {
    final Map<Integer, int[]> map = new HashMap<>();

    final int[] tot = {0, 0, 0, 0};
    int elapsedTime = 0;

    if (oids.length > 1) Arrays.sort(oids);

    if (list != null) {
      int cnt = list.length;
      for (int i = 0; i < cnt;  i++) {
        final ActiveServiceViewData activeService = list[i];

        int[] arr = null;
        int oid = activeService.getOid();

        // As in the running-mode counter, a sorted oid list that starts with 0 accepts every
        // service's oid.
        if (oids[0] == 0 ||  Arrays.binarySearch(oids, oid) > -1) {

          if (map.containsKey(oid)) {
            arr = map.get(oid);
          } else {
            arr = new int[4];
            map.put(oid, arr);
          }

          elapsedTime = activeService.getElapsedTime();
          // The first threshold the elapsed time falls below picks the bucket; anything at or
          // above range3 goes to bucket 3.
          if (elapsedTime < range.get("range1")) {
            arr[0]++;
            tot[0]++;
          } else  if (elapsedTime < range.get("range2")) {
            arr[1]++;
            tot[1]++;
          } else  if (elapsedTime < range.get("range3")) {
            arr[2]++;
            tot[2]++;
          } else {
            arr[3]++;
            tot[3]++;
          }
        }
      }
    }

    // One zero array is shared by every oid that had no services.
    int[] noData = { 0, 0, 0, 0 };
    int cnt = oids.length;
    for (int i = 0; i < cnt; i++) {
      if (!map.containsKey(oids[i])) {
        map.put(oids[i], noData);
      }
    }
    map.put(0, tot);

    return map;
  }

  /**
   * Counts by business oid: each service is counted once for each of its business oids that
   * appears in oids. One service can add to several entries, so tot can exceed the number of
   * services.
   */
  public static Map<Integer, int[]> getActiveServiceForBusiness(final short sid, final int[] oids, final ActiveServiceViewData[] list, final Map<String, Integer> range) {
    final Map<Integer, int[]> map = new HashMap<>();

    final int[] tot = {0, 0, 0, 0};
    int elapsedTime = 0;

    // A null oids array is allowed; then nothing matches and the result holds only the zero totals
    // under 0.
    if (oids != null && oids.length > 0) Arrays.sort(oids);

    if (list != null) {
      int cnt = list.length;
      for (int i = 0; i < cnt;  i++) {
        final ActiveServiceViewData activeService = list[i];

        int[] arr = null;
        // The business oid set comes from each service, and an empty set adds nothing for that
        // service.
        final OID[] bizOids = activeService.getBizOidSet().getAllOids();
        for (int j = 0; j < bizOids.length; j++) {
          if (oids != null && Arrays.binarySearch(oids, bizOids[j].getOid()) > -1) {
            if (map.containsKey(bizOids[j].getOid())) {
              arr = map.get(bizOids[j].getOid());
            } else {
              arr = new int[4];
              map.put(bizOids[j].getOid(), arr);
            }

            elapsedTime = activeService.getElapsedTime();
            if (elapsedTime < range.get("range1")) {
              arr[0]++;
              tot[0]++;
            } else  if (elapsedTime < range.get("range2")) {
              arr[1]++;
              tot[1]++;
            } else  if (elapsedTime < range.get("range3")) {
              arr[2]++;
              tot[2]++;
            } else {
              arr[3]++;
              tot[3]++;
            }
          }
        }
      }
    }

    int[] noData = { 0, 0, 0, 0 };
    // Guards the fill-in loop for a null oids array, which the earlier steps accept.
    int cnt = oids == null ? 0 : oids.length;
    for (int i = 0; i < cnt; i++) {
      if (!map.containsKey(oids[i])) {
        map.put(oids[i], noData);
      }
    }
    // Totals go in last and replace any business oid that is 0.
    map.put(0, tot);

    return map;
  }

  /**
   * Like the other forwarding methods, the record array is passed with its sids unchanged.
   */
  public static String getSysCpuDetails(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
    return JSONUtil.getSysCpuDetails(key, sids, record);
  }

  public static String getSysCpuCoreDetails(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
    return JSONUtil.getSysCpuCoreDetails(key, sids, record);
  }

  public static String getSysCpus(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
    return JSONUtil.getSysCpus(key, sids, record);
  }

  public static String getHeapDetail(String key, short sid, int[] oid, List<TYPE> list) throws JSONException {
    return JSONUtil.getHeapDetail(key, sid, oid, list);
  }

  public static String getHeapDetailSun(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
    return JSONUtil.getHeapDetailSun(key, sids, record);
  }

  public static String getAgentList(String key, short[] sids, TABLE[] list) throws JSONException {
    return JSONUtil.getAgentList(key, sids, list);
  }

  public static String getDomainList(String key, DataServer[] list) throws JSONException {
    return JSONUtil.getDomainList(key, list);
  }

  public static String getDomainIncludeAgent(String key, DataServer[] domains, TABLE[] agents) throws JSONException {
    return JSONUtil.getDomainIncludeAgent(key, domains, agents);
  }

  public static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgentsList) throws JSONException {
    return JSONUtil.getDomainIncludeAgent(key, domains, agents, accessibleAgentsList);
  }

  public static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgentsList, short code, Map<Short, Map<Integer, Short>> orderInfo) throws JSONException {
    return JSONUtil.getDomainIncludeAgent(key, domains, agents, accessibleAgentsList, code, orderInfo);
  }

  /**
   * Forwards to JSONUtil.getDomainInstanceList, whose spelling differs from this method's name.
   */
  public static String getDomainInstnaceList(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgentsList, short code, Map<Short, Map<Integer, Short>> orderInfo) throws JSONException {
    return JSONUtil.getDomainInstanceList(key, domains, agents, accessibleAgentsList, code, orderInfo);
  }

  public static String getDomainGroupList(String key, List<Map<String, Object>> domainGroupList) throws JSONException {
    return JSONUtil.getDomainGroupList(key, domainGroupList);
  }
}
