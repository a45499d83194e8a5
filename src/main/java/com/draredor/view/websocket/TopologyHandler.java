/*
 * Answers topology map requests from a websocket client: a message either stores the user's map
 * time window or, for each requested sid, builds a JSON list of instances with cached names and
 * status, current event level, saved layout position and their outgoing calls. onMessageProcess
 * drives the whole path. The setLocationInfo overloads copy saved screen ratios into each entry.
 * The two resultActiveService helpers count matching active services into four time buckets
 * through caculateActiveServiceIndex, and getRangeLegend describes those buckets. One reply
 * holding "topology" and "range" is sent through connectionWithDataCheck, and only search messages
 * produce one.
 */
package com.draredor.view.websocket;

import com.draredor.data.core.RemoteCallTypeProperty;
import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.cache.target.InstanceInfo;
import com.draredor.view.constant.TopologyRemoteCallType;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.perf.ActiveServiceService;
import com.draredor.view.service.perf.EventService;
import com.draredor.view.service.perf.TopologyService;
import com.draredor.view.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import jennifer.core.RemoteCallTypeDef;
import jennifer.def.ActiveServiceRunningModeDef;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TableHelper;
import jennifer.lang.profile.IpPort;
import jennifer.util.Cast;
import jennifer.util.FullMethodDescriptionParser;
import jennifer.util.FullMethodDescriptionParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocketDispather creates a new instance for each connection with the session's user, and
 * user.getId() keys every setting and layout read or written here.
 */
public class TopologyHandler extends AbstractWebsocketHandler {

    private TopologyService topologyService;
    private ActiveServiceService activeService;
    private EventService eventService;
    private DomainService domainService;
    
    /**
     * Service beans come from webApplicationContext, which must already be set by the superclass
     * constructor before these lookups run.
     */
    public TopologyHandler(ServletContext context, LoginUser user) {
        super(context, user);
        topologyService = webApplicationContext.getBean(TopologyService.class);
        activeService = webApplicationContext.getBean(ActiveServiceService.class);
        eventService = webApplicationContext.getBean(EventService.class);
        domainService = webApplicationContext.getBean(DomainService.class);
    }

    /**
     * Nothing is prepared on open, because every piece of state used while building a reply lives
     * inside a single onMessageProcess call.
     */
    @Override
    protected void onOpenProcess() {
    }

    /**
     * Nothing needs releasing on close, since no fields hold per-message data.
     */
    @Override
    protected void onCloseProcess(String message) {
    }

    @Override
    public void onMessageProcess(String message) {
        // Empty messages and the literal text "undefined" are ignored without any reply.
        if (!StringUtils.isEmpty(message) && !"undefined".equals(message)) {
            // Any failure, such as bad JSON, a missing key or an instance absent from the cache,
            // is logged here, and no reply is sent. The entries already built for earlier sids are
            // discarded with it.
            try {
                JSONObject result = new JSONObject();
                JSONArray        topologyDataArray = new JSONArray();
                JSONObject msg = new JSONObject(message);
                
                // Caches active services by sid so getActiveService runs at most once per sid per
                // message. The non-instance loop, the instance loop and every sid in the request
                // share this cache.
                Map<Short, ActiveServiceViewData[]> activeServiceArrayBySid = new HashMap<Short, ActiveServiceViewData[]>();
                
                // saveMapConfigTimeMin
                if (msg.has("saveMapConfigTimeMin")) {
                    // A save request sends no reply and skips the search branch entirely.
                    int saveMapConfigTimeMin = msg.getInt("saveMapConfigTimeMin");
                    topologyService.saveMapConfigTimeMin(user.getId(), saveMapConfigTimeMin);
                }
                // search
                else {
                    JSONObject locationInfo = null;
                    // Cast turns the client value into a boolean, so a layout is only read when
                    // the client asks for it.
                    if (msg.has("readLocationInfo") && new Cast(msg.get("readLocationInfo")).cboolean()) {
                        // the last saved layout; its locationInfo holds the places by sid and oid
                        locationInfo = topologyService.readLocation(user.getId()).optJSONObject("locationInfo");
                    }
                    
                    // The user's window in minutes is read once and applied to every sid in the
                    // request.
                    int mapConfigTimeMin = topologyService.readMapConfigTimeMin(user.getId());
                    // "sid" must be a JSON array; a missing key or another type throws and ends up
                    // at the catch below.
                    JSONArray sids = (JSONArray) msg.get("sid");
                    for (int s = 0; s < sids.length(); s++) {
                        JSONObject resultObj = new JSONObject();
                        short sid = new Cast(sids.get(s)).cshort();
                        // Keyed by oid; if the event table has several rows for one oid, the last
                        // row wins. An instance with no row gets null, and JSONObject.put with
                        // null leaves "eventLevel" out of its unit.
                        Map<Integer, Byte> eventLevelMap = new HashMap<Integer, Byte>();
                        
                        TABLE table = eventService.getAliveIconizedEvents(sid);
                        TableHelper helper = new TableHelper(table);
                    
                        for (int i = 0; i < helper.size(); i++) {
                            eventLevelMap.put(helper.intValue(i, "oid"), helper.byteValue(i, "eventLevel"));
                        }
                        
                        // Bucket thresholds are fetched again for each sid. getRangeLegend divides
                        // the same values by 1000 for display.
                        Map<String, Integer> range = activeService.getRange();
                        // The four lookups below do not check for null, so a searched instance
                        // missing from this static cache makes the whole reply fail.
                        Map<Integer, InstanceInfo> instanceInfoMap = InstanceCacheManager.instanceInfoMap.get(sid);
                        // Converts minutes to milliseconds, for example 5 becomes 300000.
                        TLIST instanceList = topologyService.search(sid, mapConfigTimeMin * 60 * 1000);
                        JSONArray json = new JSONArray();
                        
                        for (int i = 0; i < instanceList.size(); i++) {
                            TMAP instanceData = (TMAP) instanceList.get(i);
                            JSONObject unit = new JSONObject();
                            int instanceOid = instanceData.intValue("instanceOid");
                            
                            unit.put("instanceOid", instanceOid);
                            unit.put("shortName", instanceInfoMap.get(instanceOid).getShortName());
                            unit.put("longName", instanceInfoMap.get(instanceOid).getLongName());
                            unit.put("status", instanceInfoMap.get(instanceOid).getStatus());
                            unit.put("licenseStatus", instanceInfoMap.get(instanceOid).getLicenseStatus());
                            unit.put("eventLevel", eventLevelMap.get(instanceOid));
                            
                            if (locationInfo != null) {
                                setLocationInfo(locationInfo, sid, instanceOid, unit);
                            }
                            
                            // NonInstance
                            if (instanceData.get("nonInstanceOutgoings") != null) {
                                TLIST nonInstanceOutgoings = (TLIST) instanceData.get("nonInstanceOutgoings");
                                JSONArray nonInstanceList = new JSONArray();
                                
                                for (int j = 0; j < nonInstanceOutgoings.size(); j++) {
                                    // Each TMAP is copied through its JSON text so its fields can
                                    // be read with typed getters and extra keys added before it is
                                    // sent.
                                    JSONObject nonInstanceOutgoingsJson = new JSONObject(((TMAP) nonInstanceOutgoings.get(j)).toJSONString());
                                    byte remoteCallType = (byte) nonInstanceOutgoingsJson.getInt("remoteCallType");
                                    
                                    if (locationInfo != null) {
                                        // Endpoint layouts are stored under sid "0" instead of an
                                        // instance sid; see the overload below.
                                        setLocationInfo(locationInfo, remoteCallType, nonInstanceOutgoingsJson.getString("ipAddressOrEmpty"), nonInstanceOutgoingsJson.getInt("portOrZero"), nonInstanceOutgoingsJson);
                                    }
                                    
                                    boolean isDB = TopologyRemoteCallType.isDBType(remoteCallType);
                                    boolean isRemoteCallKeyConnectible = RemoteCallTypeProperty.isRemoteCallKeyConnectible(remoteCallType);
                                    ActiveServiceViewData[] activeServiceArray;
                                    
                                    if (activeServiceArrayBySid.containsKey(sid)) {
                                        activeServiceArray = activeServiceArrayBySid.get(sid);
                                    }
                                    else {
                                        activeServiceArray = activeService.getActiveService(sid, false, false);
                                        activeServiceArrayBySid.put(sid, activeServiceArray);
                                    }
                                    
                                    // Counts the active services of this instance that are
                                    // currently calling this exact endpoint.
                                    int[] activeServiceInfo = resultActiveServiceForNonInstance(activeServiceArray, range,
                                            instanceOid, 
                                            (byte)nonInstanceOutgoingsJson.getInt("remoteCallType"),
                                            nonInstanceOutgoingsJson.getInt("customMethodDescHashOrZero"),
                                            nonInstanceOutgoingsJson.getString("ipAddressOrEmpty"),
                                            nonInstanceOutgoingsJson.getInt("portOrZero"));
                                    
                                    // The language type arrives as text and is parsed here; text
                                    // that is not numeric throws NumberFormatException and aborts
                                    // the reply.
                                    byte languageType = Byte.valueOf(nonInstanceOutgoingsJson.getString("customMethodLanguageTypeOrZero"));
                                    // custom method call
                                    if (remoteCallType == RemoteCallTypeDef.CUSTOM_METHOD) {
                                        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
                                        String className = parser.getSimpleClassName(nonInstanceOutgoingsJson.getString("customMethodDescOrEmpty"), "");
                                        String methodName = parser.getMethodName(nonInstanceOutgoingsJson.getString("customMethodDescOrEmpty"));
                                        
                                        nonInstanceOutgoingsJson.put("simpleClassName", className);
                                        nonInstanceOutgoingsJson.put("methodName", methodName);
                                    }
                                    
                                    nonInstanceOutgoingsJson.put("isDB", isDB);
                                    nonInstanceOutgoingsJson.put("isRemoteCallKeyConnectible", isRemoteCallKeyConnectible);
                                    nonInstanceOutgoingsJson.put("activeService", activeServiceInfo);
                                    
                                    nonInstanceList.put(nonInstanceOutgoingsJson);
                                }
                                
                                unit.put("nonInstanceOutgoings", nonInstanceList);
                            }
                            
                            // Instance
                            if (instanceData.get("instanceOutgoings") != null) {
                                TLIST instanceOutgoings = (TLIST) instanceData.get("instanceOutgoings");
                                JSONArray instanceOutgoingJSONList = new JSONArray();
                                
                                for (int j = 0; j < instanceOutgoings.size(); j++) {
                                    JSONObject instanceOutgoingJson = new JSONObject(((TMAP) instanceOutgoings.get(j)).toJSONString());
                                    short targetSid = (short)instanceOutgoingJson.getInt("sid");
                                    int targetOid = instanceOutgoingJson.getInt("oid");
                                    
                                    // Stays all zeros when domainService does not know the target
                                    // sid, so active services are never fetched for unknown
                                    // domains.
                                    int[] activeServiceInfo = {0, 0, 0, 0};
                                    if (domainService.get(targetSid) != null) {
                                        ActiveServiceViewData[] activeServiceArray;
                                        
                                        if (activeServiceArrayBySid.containsKey(targetSid)) {
                                            activeServiceArray = activeServiceArrayBySid.get(targetSid);
                                        }
                                        else {
                                            activeServiceArray = activeService.getActiveService(targetSid, false, false);
                                            activeServiceArrayBySid.put(targetSid, activeServiceArray);
                                        }
                                        
                                        // Counting happens on the target side: these are the
                                        // target's services whose incoming caller is this source
                                        // instance.
                                        activeServiceInfo = resultActiveServiceForInstance(activeServiceArray, range, sid, instanceOid, targetSid,targetOid);
                                    }
                                    
                                    instanceOutgoingJson.put("activeService", activeServiceInfo);
                                    instanceOutgoingJSONList.put(instanceOutgoingJson);
                                }
                                
                                unit.put("instanceOutgoings", instanceOutgoingJSONList);
                            }
                            
                            json.put(unit);
                        }
                        
                        resultObj.put("list", json);
                        resultObj.put("sid", sid);
                        
                        topologyDataArray.put(resultObj);
                    }
                    
                    // The legend is built once after all sids, from thresholds fetched again.
                    String legend = getRangeLegend();
                    
                    result.put("topology", topologyDataArray);
                    result.put("range", legend);
                    // The reply is one JSON object: "topology" holds one {sid, list} entry per
                    // requested sid, and "range" holds the legend text.
                    connectionWithDataCheck.sendMessage(result.toString());
                }
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }
    
    /**
     * Counts active services of the target domain that are running on targetOid and were called by
     * sourceOid of sourceSid, grouped into four buckets by time. For example, two matching
     * services at 1000 ms and 9000 ms with thresholds 3000, 5000 and 8000 give {1, 0, 0, 1}.
     */
    private int[] resultActiveServiceForInstance(ActiveServiceViewData[] activeServiceArray, Map<String, Integer> range, int sourceSid, int sourceOid, int targetSid, int targetOid) {
        int[] activeServiceInfo = {0, 0, 0, 0};
        
        // A null array from getActiveService would throw here.
        for (ActiveServiceViewData activeService : activeServiceArray) {
            if (activeService.getIncomingRemoteCallInfo() != null) {
                if (activeService.getIncomingRemoteCallInfo().callerDomainId == sourceSid
                        &&  activeService.getIncomingRemoteCallInfo().callerOid == sourceOid
                        && activeService.getOid() == targetOid) {
                    int time = 0;
                    
                    // Services in METHOD mode are timed by elapsed time; every other mode uses
                    // running time.
                    if (activeService.getRunningMode() == ActiveServiceRunningModeDef.METHOD) {
                        time = activeService.getElapsedTime();
                    }
                    else {
                        time = activeService.getRunningTime();
                    }

                    int index = caculateActiveServiceIndex(time, range);
                    activeServiceInfo[index]++;
                }
            }
        }
        return activeServiceInfo;
    }
    
    /**
     * Counts active services of sourceOid that are currently making an outgoing call of the target
     * type. Custom methods match on the description hash; every other type must match both IP
     * address and port. Only the oid is compared, because the array passed in already belongs to
     * the source's sid.
     */
    private int[] resultActiveServiceForNonInstance(ActiveServiceViewData[] activeServiceArray, Map<String, Integer> range, int sourceOid, byte targetRemoteCallType, int customMethodDescHashOrZero, String targetIpAddress, int targetPort) {
        int[] activeServiceInfo = { 0, 0, 0, 0 };
        
        for (ActiveServiceViewData activeService : activeServiceArray) {
            OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo = activeService.getOutgoingRemoteCallInfo();
            // The time is computed for every service, including those filtered out below.
            int time = 0;
            
            if (activeService.getRunningMode() == ActiveServiceRunningModeDef.METHOD) {
                time = activeService.getElapsedTime();
            }
            else {
                time = activeService.getRunningTime();
            }
            
            if (activeService.getOid() == sourceOid && outgoingRemoteCallInfo != null) {
                if (outgoingRemoteCallInfo.remoteCallType == targetRemoteCallType) {
                    // CustomMethod check
                    if (outgoingRemoteCallInfo.remoteCallType == RemoteCallTypeDef.CUSTOM_METHOD) {
                        if (outgoingRemoteCallInfo.fullMethodDescriptionHashKeyOrZero == customMethodDescHashOrZero) {
                            int index = caculateActiveServiceIndex(time, range);
                            activeServiceInfo[index]++;
                        }
                    }
                    else {
                        // A non-custom call with no known IP and port is never counted.
                        IpPort ipport = activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull;
                        
                        if (ipport != null) {
                            if (ipport.ipAddress.equals(targetIpAddress) && ipport.port == targetPort) {
                                int index = caculateActiveServiceIndex(time, range);
                                activeServiceInfo[index]++;
                            }
                        }
                    }
                }
            }
        }
        
        return activeServiceInfo;
    }
    
    /**
     * Returns the first bucket whose threshold is above the time; thresholds are exclusive upper
     * bounds. For example, with 3000, 5000 and 8000, a time of 4999 gives 1, 5000 gives 2, and
     * 9000 gives 3. A missing key fails when it is unboxed.
     */
    private int caculateActiveServiceIndex(int time, Map<String, Integer> range) {
        if (time < range.get("range1")) {
            return 0;
        }
        else if (time < range.get("range2")) {
            return 1;
        }
        else if (time < range.get("range3")) {
            return 2;
        }
        else {
            return 3;
        }
    }
    
    /**
     * Looks up the path locationInfo["0"][callType][ip][port]["0"] and stores ratiox and ratioy as
     * "location" in the given outgoing entry. The last level always reads key "0", whatever the
     * custom method hash is.
     */
    private void setLocationInfo(JSONObject locationInfo, byte targetRemoteCallType, String targetIpAddress, int targetPort, JSONObject unit) {
        try {
            // Domain (sid == 0)  default
            if (locationInfo.has("0")) {
                JSONObject locationBySid = locationInfo.getJSONObject("0");
                if (locationBySid != null && locationBySid.has(String.valueOf(targetRemoteCallType))) {
                    JSONObject locationByRemoteCallTypeInfo = locationBySid.getJSONObject(String.valueOf(targetRemoteCallType));
                    
                    if (locationByRemoteCallTypeInfo != null && locationByRemoteCallTypeInfo.has(targetIpAddress)) {
                        JSONObject ipAddressInfo = locationByRemoteCallTypeInfo.getJSONObject(targetIpAddress);
                        
                        if (ipAddressInfo != null && ipAddressInfo.has(String.valueOf(targetPort))) {
                            JSONObject targetPortInfo = ipAddressInfo.getJSONObject(String.valueOf(targetPort));
                            
                            // String.valueOf("0") is simply the key "0".
                            if (targetPortInfo != null && targetPortInfo.has(String.valueOf("0"))) {
                                JSONObject customMethodInfo = targetPortInfo.getJSONObject(String.valueOf("0"));
                                
                                if (customMethodInfo != null) {
                                    JSONObject location = new JSONObject();
                                    location.put("ratiox", customMethodInfo.getDouble("ratiox"));
                                    location.put("ratioy", customMethodInfo.getDouble("ratioy"));
                                    unit.put("location", location);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }
    
    /**
     * Looks up locationInfo[sid][oid] and copies its screen ratios into the instance unit as
     * "location". Any missing level leaves the unit unpositioned.
     */
    private void setLocationInfo(JSONObject locationInfo, short sid, int oid, JSONObject unit) {
        try {
            if (locationInfo.has(String.valueOf(sid))) {
                JSONObject locationBySid = locationInfo.getJSONObject(String.valueOf(sid));
                if (locationBySid != null && locationBySid.has(String.valueOf(oid))) {
                    JSONObject locationByOid = locationBySid.getJSONObject(String.valueOf(oid));
                    
                    if (locationByOid != null) {
                        JSONObject location = new JSONObject();
                        location.put("ratiox", locationByOid.getDouble("ratiox"));
                        location.put("ratioy", locationByOid.getDouble("ratioy"));
                        
                        unit.put("location", location);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }
    
    /**
     * Builds bucket labels in seconds using integer division. For example, thresholds 3000, 5000
     * and 8000 give "0-3,3-5,5-8,8-", and 2500 would truncate to 2.
     */
    private String getRangeLegend() {
        Map<String, Integer> range = activeService.getRange();
        int range1 = range.get("range1") / 1000;
        int range2 = range.get("range2") / 1000;
        int range3 = range.get("range3") / 1000;
        return String.format("0-%d,%d-%d,%d-%d,%d-", range1, range1, range2, range2, range3, range3);
    }
}
