/*
 * Turns monitoring data into JSON for a client: metric number arrays, per-instance snapshot maps,
 * realtime metric records, agent tables and server descriptors. Most builders make one object per
 * sid of the form {"sid":…, "data":…} through dataInnerFormat, sometimes with a "legend".
 * dataFormat then wraps the list in a one-element array holding {key: list}. Agent listings go
 * from makeAgentList, which filters a TABLE and adds status fields to each row, through a
 * getSortingAgentList variant that orders rows by shortName or by a per-agent order map, and are
 * then nested under domain objects from createDomain. The class holds no state, but some calls
 * change their inputs: tables are sorted in place, accessible-agent lists gain host OIDs, and
 * agent rows gain an "order" field.
 */
package com.draredor.view.util;

import com.draredor.data.SupportedAgentFeatureChecker;
import com.draredor.view.LogUtil;
import com.draredor.view.domain.DataServer;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.ql.MetricsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.core.OID;
import jennifer.core.SystemOidUtil;
import jennifer.lang.FLOAT;
import jennifer.lang.FLOATS;
import jennifer.lang.NUMBERA;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TYPE;
import jennifer.lang.TableHelper;
import jennifer.lang.record.RealtimeMetricsRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private JSONUtil() {
    }
    
    /**
     * Merges every map in the list into one "data" object keyed by the decimal text of each Short
     * key, where each value becomes an array of ints read with intValue. A key that appears in
     * more than one map keeps only the last array, because JSONObject.put replaces. For example,
     * [{1:[3,4]},{1:[5]}] gives data {"1":[5]}.
     */
    public static JSONObject getArrayForMetrics(short sid, List<Map<Short, NUMBERA>> list) throws JSONException {
        JSONObject data = new JSONObject();
        for (int i = 0, count = list.size(); i < count; i++) {
            Map<Short, NUMBERA> map = list.get(i);
            Set<Short> keys = map.keySet();
            for (Iterator<Short> iterator = keys.iterator(); iterator.hasNext();) {
                Short key = iterator.next();
                NUMBERA d = map.get(key);
                JSONArray value = new JSONArray();
                // d is dereferenced without a check, so every map value must be non-null.
                for (int j = 0, max = d.length(); j < max; j++) {
                    value.put(d.intValue(j));
                }
                data.put(String.valueOf(key), value);
            }
        }
        // The result has the shape {"sid":sid, "data":{key:[ints…]}}.
        return new JSONObject().put("sid", sid).put("data", data);
    }

    /**
     * Produces the text [{key:[{"sid","data"}]}], with the merged metrics from getArrayForMetrics
     * as the single element of the inner array.
     */
    public static String standardMinSingleByMetrics(String key, short sid, List<Map<Short, NUMBERA>> list) throws JSONException {
        JSONArray json = new JSONArray().put(getArrayForMetrics(sid, list));
        return new JSONArray().put(new JSONObject().put(key, json)).toString();
    }

    /**
     * A null input yields an empty JSON array rather than null, so callers can nest the result
     * without checking it.
     */
    public static JSONArray getArray(NUMBERA data) {
        JSONArray jsonArray = new JSONArray();
        if (data != null) {
            for (int j = 0, max = data.length(); j < max; j++) {
                jsonArray.put(data.intValue(j));
            }
        }
        
        return jsonArray;
    }

    /**
     * Each list entry becomes one nested int array, in list order. Null entries come out as empty
     * arrays through the single-argument getArray, giving {"sid":sid, "data":[[…],[…]]}.
     */
    public static JSONObject getArray(short sid, List<NUMBERA> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0, count = list.size(); i < count; i++) {
            jsonArray.put(getArray(list.get(i)));
        }
        return new JSONObject().put("sid", sid).put("data", jsonArray);
    }

    /**
     * Builds {"sid":sid, "data":[previousInts, todayInts]}. A null series becomes an empty array,
     * so "data" always holds exactly two arrays and the client can tell them apart by position.
     */
    @Deprecated
    public static JSONObject getArray(short sid, NUMBERA previous, NUMBERA today) throws JSONException {
        JSONArray previousJson = new JSONArray();
        if (previous != null) {
            for (int i = 0, count = previous.length(); previous != null && i < count; i++) {
                previousJson.put(previous.intValue(i));
            }
        }
        
        JSONArray todayJson = new JSONArray();
        if (today != null) {
            for (int i = 0, count = today.length(); today != null && i < count; i++) {
                todayJson.put(today.intValue(i));
            }
        }
        return new JSONObject().put("sid", sid).put("data", new JSONArray().put(previousJson).put(todayJson));
    }
    
    /** Client 로 json 데이터를 생성한다.
     * @param key
     * @param dataByMxid
     * @return JSONObject
     * @throws JSONException 
     */
    public static JSONObject getSnapShotMerge(String key, Map<Short, Map<Short, Map<Integer, Object>>> dataByMxid) throws JSONException {
        // getSnapShot is called with the mxid text as its key, and the array stored under that key
        // is read back out. The result is {key:{mxid:[{"sid","data"}…]}}, returned as an object
        // with no outer array.
        JSONObject resultJSON = new JSONObject();
        JSONObject dataJSONByMxid = new JSONObject();
        for (Iterator<Short> iter = dataByMxid.keySet().iterator(); iter.hasNext();) {
            short mxid = iter.next();
            JSONObject dataJSON = getSnapShot(String.valueOf(mxid), dataByMxid.get(mxid));
            JSONArray domainDataJSONArray = dataJSON.getJSONArray(String.valueOf(mxid));
            dataJSONByMxid.put(String.valueOf(mxid), domainDataJSONArray);
        }
        resultJSON.put(key, dataJSONByMxid);
        return resultJSON;
    }

    /**
     * Each sid becomes {"sid":sid, "data":[[oid,[values]]…]}, in the iteration order of the maps
     * passed in. The whole list is stored under key in a plain object.
     */
    public static JSONObject getSnapShot(String key, Map<Short, Map<Integer, Object>> dataBySid) throws JSONException {
        JSONObject resultJSON = new JSONObject();
        JSONArray domainDataJSONArray = new JSONArray();
        for (Iterator<Short> iter = dataBySid.keySet().iterator(); iter.hasNext();) {
            JSONObject domainDataJSON = new JSONObject();
            short sid = iter.next();
            Map<Integer, Object> dataByOid = dataBySid.get(sid);
            JSONArray dataJSONByOid = new JSONArray();
            for (Iterator<Integer> iter2 = dataByOid.keySet().iterator(); iter2.hasNext();) {
                int oid = iter2.next();
                JSONArray instanceDataJSON = new JSONArray();
                instanceDataJSON.put(oid);
                Object o = dataByOid.get(oid);
                // A float[] is expanded with each element passed through FormatUtil.toFixed(…, 2).
                // Any other value is wrapped as a one-element array, so the second slot of every
                // [oid, …] pair is always an array.
                if (o instanceof float[]) {
                    float[] fa = (float[]) o;
                    JSONArray dataArr = new JSONArray();
                    for (int i = 0; i < fa.length; i++) {
                        dataArr.put(FormatUtil.toFixed(fa[i], 2));
                    }
                    instanceDataJSON.put(dataArr);
                } else {
                    instanceDataJSON.put(new JSONArray().put(o));
                }
                dataJSONByOid.put(instanceDataJSON);
            }
            domainDataJSON.put("sid", sid);
            domainDataJSON.put("data", dataJSONByOid);
            domainDataJSONArray.put(domainDataJSON);
        }
        resultJSON.put(key, domainDataJSONArray);

        return resultJSON;
    }
    
    /**
     * Emits one array element for every (sid, key) pair, each shaped {key:[{"sid","data"}]}. A key
     * present under two sids therefore appears as two separate elements rather than one merged
     * entry.
     */
    public static String getMultiMapArray(Map<Short, Map<String, Map<Integer, Object>>> map) throws JSONException {
        JSONArray json = new JSONArray();
        for (Iterator<Short> sids = map.keySet().iterator(); sids.hasNext();) {
            Short sid = sids.next();
            Map<String, Map<Integer, Object>> innerMap = map.get(sid);
            for (Iterator<String> keys = innerMap.keySet().iterator(); keys.hasNext();) {
                String key = keys.next();
                Map<Integer, Object> data = innerMap.get(key);
                JSONArray jsonArray = new JSONArray();
                for (Iterator<Integer> values = data.keySet().iterator(); values.hasNext();) {
                    Integer oid = values.next();
                    JSONArray each = new JSONArray();
                    each.put(oid.intValue());
                    
                    Object o = data.get(oid);
                    // This is the same float[]-or-single-value rule as getSnapShot, so both
                    // outputs share the [oid,[values]] row format.
                    if (o instanceof float[]) {
                        float[] fa = (float[]) o;
                        JSONArray jarry = new JSONArray();
                        for (int i = 0; i < fa.length; i++) {
                            jarry.put(FormatUtil.toFixed(fa[i], 2));
                        }
                        each.put(jarry);
                    } else {
                        each.put(new JSONArray().put(o));
                    }
                    jsonArray.put(each);
                }
                JSONObject value = new JSONObject();
                value.put("sid", sid.shortValue());
                value.put("data", jsonArray);
                json.put(new JSONObject().put(key, new JSONArray().put(value)));
            }
        }
        return json.toString();
    }

    /**
     * For each key, every oid becomes [oid,[values]], with values taken from MetricsData.getValue
     * in list order. Output is [{key:[[oid,[…]]…]}…], with one object per key.
     */
    public static String getRealtime(Map<String, Map<Integer, ArrayList<MetricsData>>> map) throws JSONException {
        JSONArray json = new JSONArray();
        
        String key;
        for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext();) {
            key = keys.next();
            Map<Integer, ArrayList<MetricsData>> data = map.get(key);
            JSONArray ja = new JSONArray();
            for (Iterator<Integer> values = data.keySet().iterator(); values.hasNext();) {
                Integer oid = values.next();
                ArrayList<MetricsData> list = data.get(oid);
                JSONArray jarry = new JSONArray();
                for (int i = 0, count = list.size(); i < count; i++) {
                    MetricsData md = list.get(i);
                    jarry.put(md.getValue());
                }
                ja.put(new JSONArray().put(oid.intValue()).put(jarry));
            }
            json.put(new JSONObject().put(key, ja));
        }

        return json.toString();
    }
    
    /**
     * Common outer wrapper: yields the text [{key:inner}], a one-element array.
     */
    public static String dataFormat(String key, JSONArray inner) throws JSONException {
        return new JSONArray().put(new JSONObject().put(key, inner)).toString();
    }
    
    /**
     * Common per-sid wrapper used by most builders here: {"sid":sid, "data":data}.
     */
    private static JSONObject dataInnerFormat(short sid, JSONArray data) throws JSONException {
        return new JSONObject().put("sid", sid).put("data", data);
    }
    
    private static JSONObject dataInnerFormat(short sid, String legend, JSONArray data) throws JSONException {
        return new JSONObject().put("sid", sid).put("legend", legend).put("data", data);
    }
    
    /**
     * Unlike getRealtimeFromTo, each oid holds a list of float arrays. The pair becomes
     * [oid,[[…],[…]]], with one inner array per float[] in list order and each value passed
     * through FormatUtil.toFixed(…, 2).
     */
    public static String getHeapDetailFromTo(String key, Map<Short, Map<Integer, List<float[]>>> map) throws JSONException {
        JSONArray inner = new JSONArray();
        
        for (Iterator<Short> keys = map.keySet().iterator(); keys.hasNext();) {
            short sid = keys.next();
            Map<Integer, List<float[]>> data = map.get(sid);
            Iterator<Integer> values = data.keySet().iterator();
            JSONArray json = new JSONArray();
            while (values.hasNext()) {
                Integer oid = values.next();
                List<float[]> list = data.get(oid);
                Iterator<float[]> iter = list.iterator();
                JSONArray ja = new JSONArray();
                while (iter.hasNext()) {
                    float[] fa = iter.next();
                    JSONArray jarry = new JSONArray();
                    for (int i = 0; i < fa.length; i++) {
                        jarry.put(FormatUtil.toFixed(fa[i], 2));
                    }
                    ja.put(jarry);
                }
                json.put(new JSONArray().put(oid).put(ja));
            }
            inner.put(dataInnerFormat(sid, json));
        }
        
        return dataFormat(key, inner);
    }
    
    /**
     * Float values are put as they are, with no toFixed rounding, giving [oid,[v1,v2…]] per oid
     * inside one {"sid","data"} object per sid.
     */
    public static String getRealtimeFromTo(String key, Map<Short, Map<Integer, List<Float>>> map) throws JSONException {
        JSONArray inner = new JSONArray();
        
        for (Iterator<Short> keys = map.keySet().iterator(); keys.hasNext();) {
            short sid = keys.next();
            Map<Integer, List<Float>> data = map.get(sid);
            Iterator<Integer> values = data.keySet().iterator();
            JSONArray json = new JSONArray();
            while (values.hasNext()) {
                int oid = values.next();
                List<Float> list = data.get(oid);
                JSONArray jarry = new JSONArray();
                for (int j = 0, count = list.size(); j < count; j++) {
                    jarry.put(list.get(j));
                }
                json.put(new JSONArray().put(oid).put(jarry));
            }
            inner.put(dataInnerFormat(sid, json));
        }
        
        return dataFormat(key, inner);
    }
    
    /**
     * The result is [{key:[{"sid","legend","data":[{"oid","scope"}…]}]}], with a single sid object
     * whose legend is passed through.
     */
    public static String getActiveService(String key, short sid, Map<Integer, int[]> map, String legend) throws JSONException {
        int[] scope = null;
        Set<Integer> set = map.keySet();

        int[] oids = new int[set.size()];
        Integer[] tempoids = set.toArray(new Integer[0]);
        for (int i = 0; i < oids.length; i++) {
            oids[i] = tempoids[i];
        }
        // Copying the keys into an int[] and sorting it makes the output order ascending by oid,
        // whatever order the map iterates in. For example, {30:[1,2], 10:[5]} gives data
        // [{"oid":10,"scope":[5]}, {"oid":30,"scope":[1,2]}].
        Arrays.sort(oids);
        JSONArray data = new JSONArray();
        for (int i = 0, max = oids.length; i < max; i++) {
            scope = map.get(oids[i]);
            JSONArray ja = new JSONArray();
            for (int j = 0; j < scope.length; j++) {
                ja.put(scope[j]);
            }
            data.put(new JSONObject().put("oid", oids[i]).put("scope", ja));
        }
        
        return dataFormat(key, new JSONArray().put(dataInnerFormat(sid, legend, data)));
    }

    /**
     * Walks the record's linked entries from getFirst through getNext. A null record gives an
     * empty "data". Entries whose value is neither FLOATS nor FLOAT are skipped.
     */
    private static JSONObject getSysCpuDetails(short sid, RealtimeMetricsRecord record) throws JSONException {
        JSONArray data = new JSONArray();
        if (record != null) {
            for (RealtimeMetricsRecord.Entry m = record.getFirst(); m != null; m = m.getNext()) {
                // A FLOATS value becomes an object {"oid":key, "cpu":[…]}, while a FLOAT value
                // below becomes a plain pair array. "data" can therefore mix objects and arrays.
                if (m.getValue() instanceof FLOATS) {
                    FLOATS f = (FLOATS) m.getValue();
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < f.length(); i++) {
                        ja.put(FormatUtil.toFixed(f.get(i), 2));
                    }
                    data.put(new JSONObject().put("oid", m.getKey()).put("cpu", ja));
                } else if ((Object) m.getValue() instanceof FLOAT) {
                    FLOAT f = (FLOAT) (Object) m.getValue();
                    // Both the entry key and the number value go through FormatUtil.toFixed(…, 2),
                    // giving [key, value].
                    data.put(new JSONArray().put(FormatUtil.toFixed(m.getKey(), 2)).put(FormatUtil.toFixed(f.getNumberValue(), 2)));
                }
            }
        }
        
        return dataInnerFormat(sid, data);
    }
    
    /**
     * sids and record are parallel arrays and the loop runs over record.length, so sids must be at
     * least that long or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static String getSysCpuDetails(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
        JSONArray inner = new JSONArray();
        for (int i = 0, max = record.length; i < max; i++) {
            inner.put(getSysCpuDetails(sids[i], record[i]));
        }
        
        return dataFormat(key, inner);
    }
    
    /**
     * Only TLIST entries are used. Each one adds one inner array to "data", holding one
     * {"oid":key, "cpu":[…]} object per list element, all carrying the same entry key.
     */
    private static JSONObject getSysCpuCoreDetails(short sid, RealtimeMetricsRecord record) throws JSONException {
        JSONArray data = new JSONArray();
        if (record != null) {
            for (RealtimeMetricsRecord.Entry m = record.getFirst(); m != null; m = m.getNext()) {
                if (m.getValue() instanceof TLIST) {
                    TLIST list = (TLIST) m.getValue();
                    JSONArray inner = new JSONArray();
                    for (int j = 0, max = list.size(); j < max; j++) {
                        // Every element of the TLIST must be a FLOATS, or this cast throws a
                        // ClassCastException.
                        FLOATS f = (FLOATS) list.get(j);
                        JSONArray ja = new JSONArray();
                        for (int i = 0; i < f.length(); i++) {
                            ja.put(FormatUtil.toFixed(f.get(i), 2));
                        }
                        inner.put(new JSONObject().put("oid", m.getKey()).put("cpu", ja));
                    }
                    data.put(inner);
                }
            }
        }
        return dataInnerFormat(sid, data);
    }
    
    /**
     * Built from sids and record as parallel arrays indexed by record, one per-sid core object
     * each, under a single dataFormat wrapper.
     */
    public static String getSysCpuCoreDetails(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
        JSONArray inner = new JSONArray();
        for (int i = 0, max = record.length; i < max; i++) {
            inner.put(getSysCpuCoreDetails(sids[i], record[i]));
        }
        
        return dataFormat(key, inner);
    }
    
    /**
     * Builds each sid object through the private getSysCpuDetails, so its output has the same
     * shape as the public getSysCpuDetails.
     */
    public static String getSysCpus(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
        JSONArray inner = new JSONArray();
        for (int i = 0, max = record.length; i < max; i++) {
            inner.put(getSysCpuDetails(sids[i], record[i]));
        }
        
        return dataFormat(key, inner);
    }
    
    /**
     * oids and list are matched by index: list entry j belongs to oids[j]. Entries that are not
     * FLOATS are skipped along with their oid, so the positions still line up. The output is
     * {"sid", "data":[[oid,[…]]…]}.
     */
    public static JSONObject getHeapDetail(short sid, int[] oids, List<TYPE> list) throws JSONException {
        JSONArray data = new JSONArray();
        if (list != null) {
            for (int j = 0, max = list.size(); j < max; j++) {
                float[] fa = null;
                if (list.get(j) instanceof FLOATS) {
                    // The raw float array is read from the FLOATS value field, then each element
                    // is passed through FormatUtil.toFixed.
                    fa = ((FLOATS) list.get(j)).value;
                }
                if (fa != null) {
                    JSONArray jarry = new JSONArray();
                    for (int i = 0; i < fa.length; i++) {
                        jarry.put(FormatUtil.toFixed(fa[i], 2));
                    }
                    data.put(new JSONArray().put(oids[j]).put(jarry));
                }
            }
        }
        
        return dataInnerFormat(sid, data);
    }
    
    /**
     * Wraps the single per-sid heap object as [{key:[{"sid","data"}]}].
     */
    public static String getHeapDetail(String key, short sid, int[] oids, List<TYPE> list) throws JSONException {
        JSONArray inner = new JSONArray();
        inner.put(getHeapDetail(sid, oids, list));
        
        return dataFormat(key, inner);
    }
    
    /**
     * Every entry value is cast to FLOATS with no type check, so a record holding any other type
     * throws ClassCastException. Each entry becomes {"oid":key, "scope":[…]}.
     */
    private static JSONObject getHeapDetailSun(short sid, RealtimeMetricsRecord record) throws JSONException {
        JSONArray data = new JSONArray();
        if (record != null) {
            for (RealtimeMetricsRecord.Entry m = record.getFirst(); m != null; m = m.getNext()) {
                FLOATS f = (FLOATS) m.getValue();
                JSONArray ja = new JSONArray();
                for (int i = 0; i < f.length(); i++) {
                    ja.put(FormatUtil.toFixed(f.get(i), 2));
                }
                data.put(new JSONObject().put("oid", m.getKey()).put("scope", ja));
            }
        }
        
        return dataInnerFormat(sid, data);
    }
    
    /**
     * record drives the loop length, and sids is read at the same index, so both arrays must line
     * up.
     */
    public static String getHeapDetailSun(String key, short[] sids, RealtimeMetricsRecord[] record) throws JSONException {
        JSONArray inner = new JSONArray();
        for (int i = 0, max = record.length; i < max; i++) {
            inner.put(getHeapDetailSun(sids[i], record[i]));
        }
        
        return dataFormat(key, inner);
    }
    
    /**
     * Sorts the caller's list in place. Collections.sort is stable, so rows with equal names keep
     * their incoming order, which is oid order because makeAgentList sorts the table by oid first.
     */
    private static JSONArray getSortingAgentList(List<JSONObject> dataList) {
        JSONArray dataJSON = new JSONArray();
        Collections.sort(dataList, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject o1, JSONObject o2) {
                String key1 = "";
                String key2 = "";

                // If reading either name throws, the warning is logged and that name stays empty
                // for this comparison.
                try {
                    key1 = o1.getString("shortName");
                } catch (JSONException e) { LogUtil.warn(e); }
                try {
                    key2 = o2.getString("shortName");
                } catch (JSONException e) { LogUtil.warn(e); }

                // String.compareTo orders by UTF-16 code units, so uppercase names sort before
                // lowercase ones, and any row whose shortName could not be read, which therefore
                // compares as empty, sorts first.
                return key1.compareTo(key2);
            }
        });
        
        for (int i = 0; i < dataList.size(); i++) {
            dataJSON.put(dataList.get(i));
        }
        return dataJSON;
    }
    
    /**
     * First writes an "order" field onto each agent object, changing the caller's objects, then
     * sorts the list in place by that field in ascending order.
     */
    private static JSONArray getSortingAgentList(List<JSONObject> dataList, Map<Integer, Short> orders) {
        JSONArray dataJSON = new JSONArray();

        for (int i = 0; i < dataList.size(); i++) {
            JSONObject instance = dataList.get(i);
            try{
                // The cast to Integer works because makeAgentList stores "agent" as an autoboxed
                // int.
                int oid = (Integer) instance.get("agent");
                int order = 0;
                if(orders.containsKey(oid)){
                    // Agents with no entry in orders get order 0 and so come before ranked agents.
                    // For example, orders {101:2, 102:1} with agents 101, 102 and 103 gives orders
                    // 2, 1 and 0, so the sorted result is 103, 102, 101.
                    order = new Short(orders.get(oid)).intValue();
                }
                instance.put("order",order);
            }catch(JSONException e){ LogUtil.warn(e); }
        }
        
        Collections.sort(dataList, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject o1, JSONObject o2) {
                int key1 =0;
                int key2 =0;
                try {
                    key1 = o1.getInt("order");
                    key2 = o2.getInt("order");
                } catch (JSONException e) {  LogUtil.warn(e); }

                // The values are widened from short, so subtracting them cannot overflow int.
                return key1-key2;
            }
        });
        
        for (int i = 0; i < dataList.size(); i++) {
            dataJSON.put(dataList.get(i));
        }
        
        return dataJSON;
    }

    /**
     * Turns each table row into an agent JSON object and appends it to dataList. A null agents
     * list means that every row is kept, and otherwise only rows whose oid is in the list are
     * kept. code selects which agent feature the support check looks at.
     */
    private static void makeAgentList(List<JSONObject> dataList, TABLE table, List<Integer> agents, short code) throws JSONException {
        TableHelper helper = new TableHelper(table);
        int sid = helper.getColumnIndex("sid");
        int oid = helper.getColumnIndex("oid");
        int instId = helper.getColumnIndex("instId");
        int shortName = helper.getColumnIndex("shortName");
        int longName = helper.getColumnIndex("longName");
        int status = helper.getColumnIndex("status");
        int licenseStatus = helper.getColumnIndex("license_status");
        // The table is sorted by oid in place before reading, so rows are appended in ascending
        // oid order and the caller's table stays sorted afterwards.
        table.sort(new int[] { oid });

        for (int i = 0; i < helper.size(); i++) {
            short sidValue = helper.shortValue(i, sid);
            int oidValue =  helper.intValue(i, oid);
            // List.contains is a linear scan, so filtering costs rows × agents comparisons.
            if ((agents != null && agents.contains(oidValue)) || agents == null) {
                String name = helper.stringValue(i, shortName);
                JSONObject row = new JSONObject();
                byte statusValue = helper.byteValue(i, status);
                byte licenseStatusValue = helper.byteValue(i, licenseStatus);
                String connectedVersion = helper.stringValue(i,"connectedVersion");
                byte languageType = helper.byteValue(i,"languageType");
                // statusMsg, minimumVersion and isSupport keep these defaults unless the license
                // status is 3 and languageType is positive. Only then is the feature check asked
                // for a minimum version and a support flag, and ViewFormatHelper for the message.
                String statusMsg = "Stopped"; //Default message.
                String minimumVersion ="";
                boolean isSupport = false;
                if(licenseStatusValue == 3 && languageType > 0){
                    minimumVersion = SupportedAgentFeatureChecker.getMinimumSupportedVersionOrNull(languageType, code );
                    isSupport = SupportedAgentFeatureChecker.isSupporting(languageType, connectedVersion, code);
                    statusMsg = ViewFormatHelper.getAgentFeatureMessage(languageType,licenseStatusValue,isSupport,minimumVersion, code);
                }

                // A missing or empty shortName falls back to an OID object built from the row's
                // oid, so "name" is never empty text.
                if (name == null || "".equals(name)) {
                    row.put("name", new OID(oidValue));
                } else {
                    row.put("name", name);
                }
                row.put("id", ID.agent(sidValue, oidValue));
                row.put("parent", ID.domain(sidValue));
                row.put("sid", sidValue);
                row.put("agent", helper.intValue(i, oid));
                row.put("hostId", 1);
                row.put("instId", helper.shortValue(i, instId));
                // "shortName" and "longName" take the raw cell values through helper.get, while
                // "name" used stringValue. The name-based sort in getSortingAgentList reads this
                // "shortName" field.
                row.put("shortName", helper.get(i, shortName));
                row.put("longName", helper.get(i, longName));
                row.put("status", statusValue);
                row.put("license_status", licenseStatusValue);
                row.put("selected", false);
                row.put("statusMsg", statusMsg);
                row.put("minimumVersion", minimumVersion);
                row.put("isSupport", isSupport );
                
                dataList.add(row);
            }
        }
    }

    // Adds the host OID of every accessible agent to the list.
    private static void makeAccessibleAgents(List<Integer> accessibleAgents) {
        // The size is read again on every pass, so OIDs appended during the loop are visited too.
        // The contains check keeps any OID from being added twice, and the caller's list is
        // changed in place.
        for(int i=0;i<accessibleAgents.size();i++){
            int oid = accessibleAgents.get(i);
            OID oidObj = new OID(oid);
            OID hostOidOBj = SystemOidUtil.getHostOid(oidObj);
            if(!accessibleAgents.contains(hostOidOBj.getOid())){
                accessibleAgents.add(hostOidOBj.getOid());
            }
        }
    }
    
    /**
     * All agents from the table are sorted by shortName, using feature code 1. A null table gives
     * an empty array.
     */
    private static JSONArray getAgentList(TABLE table) throws JSONException {
        List<JSONObject> dataList = new ArrayList<JSONObject>();

        if (table != null) {
            makeAgentList(dataList, table, null, (short) 1 );
        }
        return getSortingAgentList(dataList);
    }

    /**
     * Expands accessibleAgents with host OIDs before filtering, so the caller's list is changed.
     * The kept rows are sorted by shortName, and a null table leaves the list untouched and
     * returns an empty array.
     */
    private static JSONArray getAgentList(TABLE table, List<Integer> accessibleAgents) throws JSONException {
        List<JSONObject> dataList = new ArrayList<JSONObject>();

        if (table != null) {
            makeAccessibleAgents(accessibleAgents);
            makeAgentList(dataList, table, accessibleAgents, (short) 1 );
        }
        return getSortingAgentList(dataList);
    }
    
    /**
     * Lists every agent with the given feature code and sorts them by the per-agent order map
     * instead of by name.
     */
    private static JSONArray getAgentList(TABLE table, short code,  Map<Integer, Short> orders) throws JSONException {
        List<JSONObject> dataList = new ArrayList<JSONObject>();

        if (table != null) {
            makeAgentList(dataList, table, null, code );
        }
        return getSortingAgentList(dataList,orders);
    }

    /**
     * Filters by accessibleAgents after adding their host OIDs, then sorts by the order map. A
     * null table returns an empty array and leaves accessibleAgents unchanged.
     */
    private static JSONArray getAgentList(TABLE table, List<Integer> accessibleAgents, short code,  Map<Integer, Short> orders) throws JSONException {
        List<JSONObject> dataList = new ArrayList<JSONObject>();

        if (table != null) {
            makeAccessibleAgents(accessibleAgents);
            makeAgentList(dataList, table, accessibleAgents, code );
        }
        return getSortingAgentList(dataList,orders);
    }
    
    private static JSONObject getAgentList(short sid, TABLE table) throws JSONException {
        return dataInnerFormat(sid, getAgentList(table));
    }

    /**
     * sids and table are matched by index over table.length. Each domain's agents are sorted by
     * name inside its own {"sid","data"} object.
     */
    public static String getAgentList(String key, short[] sids, TABLE[] table) throws JSONException {
        JSONArray inner = new JSONArray();
        for (int i = 0, max = table.length; i < max; i++) {
            inner.put(getAgentList(sids[i], table[i]));
        }
        
        return dataFormat(key, inner);
    }
    
    /**
     * Builds a domain descriptor whose "selected" starts false. The "id" is built from the sid,
     * for example sid 7 gives "/7/1/0".
     */
    private static JSONObject createDomain(DataServer dataServer) throws JSONException {
        JSONObject domain = new JSONObject();
        domain.put("id", new StringBuilder().append("/").append(dataServer.getSid()).append("/").append(1).append("/0").toString());
        domain.put("sid", dataServer.getSid());
        domain.put("ip", dataServer.getIp());
        domain.put("port", dataServer.getPort());
        domain.put("shortName", dataServer.getShortName());
        domain.put("longName", dataServer.getLongName());
        domain.put("batchjob", dataServer.isBatchjob());
        domain.put("selected", false);
        
        return domain;
    }
    
    /**
     * Unlike the getDomainIncludeAgent variants, this result keeps the outer array:
     * [{key:{"data":[domain…]}}].
     */
    public static String getDomainList(String key, DataServer[] domains) throws JSONException {
        JSONArray data = new JSONArray();
        
        for (DataServer dataServer : domains) {
            data.put(createDomain(dataServer));
        }
        return new JSONArray().put(new JSONObject().put(key, new JSONObject().put("data", data))).toString();
    }
    
    /**
     * domains and agents are parallel arrays over domains.length. A JSONException while building
     * one domain is logged and only that domain is left out, while the rest still appear.
     */
    public static String getDomainIncludeAgent(String key, DataServer[] domains, TABLE[] agents) throws JSONException {
        JSONArray data = new JSONArray();
        
        for (int i = 0, max = domains.length; i < max; i++) {
            try {
                JSONObject domain = createDomain(domains[i]);
                domain.put("agent", getAgentList(agents[i]));
                data.put(domain);
            } catch(JSONException e) { LogUtil.warn(e); }
        }
        
        return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
    }
    
    /**
     * A non-empty accessible list for a sid restricts and expands that domain's agents, and an
     * empty list shows them all. A sid with no table in agents gets an empty "agent" array,
     * because getAgentList accepts a null table.
     */
    public static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgents) throws JSONException {
        JSONArray data = new JSONArray();
        
        short sid;
        for (int i = 0, max = domains.length; i < max; i++) {
            sid = domains[i].getSid();

            JSONObject domain = createDomain(domains[i]);
            if(accessibleAgents.get(sid).size()>0){
                domain.put("agent", getAgentList(agents.get(sid), accessibleAgents.get(sid)));
            }else{
                domain.put("agent", getAgentList(agents.get(sid)));
            }
            
            data.put(domain);
        }
        
        return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
    }
    
    /**
     * This works like the previous variant, but rows carry status for the given feature code and
     * are sorted by the order map for each domain's sid instead of by name.
     */
    public static String getDomainIncludeAgent(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgents, short code, Map<Short, Map<Integer, Short>> orderInfo) throws JSONException {
        JSONArray data = new JSONArray();
        
        short sid;
        for (int i = 0, max = domains.length; i < max; i++) {
            sid = domains[i].getSid();
            JSONObject domain = createDomain(domains[i]);

            Map<Integer, Short> orders = orderInfo.get(domains[i].getSid());
            if(accessibleAgents.get(sid).size()>0){
                domain.put("agent", getAgentList(agents.get(sid), accessibleAgents.get(sid), code, orders));
            }else{
                domain.put("agent", getAgentList(agents.get(sid), code, orders));
            }

            data.put(domain);
        }
        
        return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
    }
    
    /**
     * Flattens domains and agents into one "data" array: each domain object, carrying
     * "agentCount", is followed at once by its agents. For example, domain A with two agents and B
     * with one gives [A, a1, a2, B, b1], and agentCount tells the client where each group ends.
     */
    public static String getDomainInstanceList(String key, DataServer[] domains, Map<Short, TABLE> agents, Map<Short, List<Integer>> accessibleAgents, short code, Map<Short, Map<Integer, Short>> orderInfo) throws JSONException {
        JSONArray data = new JSONArray();

        short sid;
        for (int i = 0, max = domains.length; i < max; i++) {
            sid = domains[i].getSid();
            JSONObject domain = createDomain(domains[i]);
            
            Map<Integer, Short> orders = orderInfo.get(domains[i].getSid());
            JSONArray agentList = new JSONArray();
            // The empty array created above is always replaced by one of these two branches.
            if( accessibleAgents.get(sid).size()>0){
                agentList = getAgentList(agents.get(sid), accessibleAgents.get(sid), code, orders);
            }else{
                agentList = getAgentList(agents.get(sid), code, orders);
            }
            domain.put("agentCount", agentList.length());
            data.put(domain);

            for(int agentIndex = 0, agentLength = agentList.length(); agentIndex < agentLength; agentIndex++){
                data.put(agentList.getJSONObject(agentIndex));
            }
        }
        return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
    }
    
    /**
     * Places the caller's array as "data" for one sid and returns [{key:[{"sid","data":array}]}].
     */
    public static String getEventArray(String key, short sid, JSONArray array) throws JSONException {
        JSONArray inner = new JSONArray();
        inner.put(dataInnerFormat(sid, array));

        return dataFormat(key, inner);
    }
    
    /**
     * A null array returns null, not an empty list, so callers must check for it. Each element is
     * converted through toString and then Integer.parseInt, which accepts both JSON numbers and
     * numeric strings and throws NumberFormatException for anything else.
     */
    public static List<Integer> toList(JSONArray array) throws JSONException {
        List<Integer> list = null;
        if(array != null) {
            list = new ArrayList<Integer>();
            for (int i = 0, max = array.length(); i < max; i++) {
                list.add(Integer.parseInt(array.get(i).toString()));
            }
        }
        
        return list;
    }
    
    /**
     * Each map becomes a JSONObject through the Map constructor, in list order, under
     * {key:{"data":[…]}} with no outer array.
     */
    public static String getDomainGroupList(String key, List<Map<String, Object>> domainGroupList) throws JSONException {
        JSONArray data = new JSONArray();
        for ( int i=0, length = domainGroupList.size(), max = length; i < max; i++ ) {
            JSONObject item = new JSONObject(domainGroupList.get(i));
            data.put(item);
        }
        return new JSONObject().put(key, new JSONObject().put("data", data)).toString();
    }

    /**
     * Parses text such as {"3":["10","11"]} into {3:{10,11}}. Each key goes through
     * Short.parseShort and each element through getString and Integer.parseInt, so a non-numeric
     * key or element throws NumberFormatException.
     */
    public static Map<Short, Set<Integer>> getDomainToOids(String datasBySid) throws JSONException{
        Map<Short, Set<Integer>> result = new HashMap<Short, Set<Integer>>();
        JSONObject json = new JSONObject(datasBySid);
        for (Iterator<String> itr = json.keys(); itr.hasNext();) {
            String sid = itr.next();
            JSONArray datas = json.getJSONArray(sid);
            int[] values = new int[datas.length()];
            
            for (int i = 0, max = datas.length(); i < max; i++) {
                values[i] = Integer.parseInt(datas.getString(i));
            }
            
            // The parsed int array is turned into the per-sid set by TypeConverter.toSet.
            result.put(Short.parseShort(sid), com.draredor.data.db.TypeConverter.toSet(values));
        }
        
        return result;
    }
}
