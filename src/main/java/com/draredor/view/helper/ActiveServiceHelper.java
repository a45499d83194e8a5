/*
 * Turns captured active-service records and per-business active counts into view objects and JSON
 * for monitoring screens. Both constructors fetch service beans from the Spring web application
 * context. The first stores the record array that the three list finders and the one-argument
 * groupByBizId read. The second stores per-business second-section counts and the active-service
 * service, which the business-list groupByBizId and the JSON builders need. Each list finder
 * filters records and passes every match through getActiveServiceWrap, which resolves business
 * names through a static cache shared by all instances; getDetail separately maps one
 * transaction's TMAP fields onto a detail wrap.
 */
package com.draredor.view.helper;

import com.draredor.data.db.TypeConverter;
import com.draredor.data.record.BizOidSet;
import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.data.viewdata.CountAsElapsedTimeOrRunningTimeSecondSectionViewData;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.perf.ActiveServiceService;
import com.draredor.view.service.perf.RealtimeDataService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.ColoringUtil;
import com.draredor.view.util.FormatUtil;
import com.draredor.view.util.ScreenFormatUtils;
import com.draredor.view.util.sla.SLAMgr;
import com.draredor.view.wrapper.ActiveServiceDetailWrap;
import com.draredor.view.wrapper.ActiveServiceGroup;
import com.draredor.view.wrapper.ActiveServiceWrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import jennifer.core.ActiveServiceStatusCodeDef;
import jennifer.core.EventLevelDef;
import jennifer.core.OID;
import jennifer.core.RemoteCallTypeDef;
import jennifer.core.TextTypeDef;
import jennifer.def.ActiveServiceRunningModeDef;
import jennifer.lang.BoundParameterSerializer;
import jennifer.lang.FLOATS;
import jennifer.lang.GeneralSerializer;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.InlineParameterSerializer;
import jennifer.lang.LONG;
import jennifer.lang.TABLE;
import jennifer.lang.TINY_BYTES;
import jennifer.lang.TMAP;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.util.Cast;
import jennifer.util.DateUtil;
import jennifer.util.IpUtil;
import jennifer.util.StrictMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This is a helper of ActiveService, it provides many functions.
 *
 */
public class ActiveServiceHelper {

	/**
	 * Spring context from which every service bean is looked up; only the constructors read it.
	 */
	private WebApplicationContext context = null;
	private DomainService domainService;
	private BusinessService businessService;
	private TextDataService textDataService;
	private RealtimeDataService realtimeDataService;
	private AgentService agentService;
	private ActiveServiceService activeServiceService;

	/**
	 * Set only by the first constructor, so it stays null after the second. findListIncoming and
	 * findListOutgoing sort this array in place, and the new order persists for later calls on the
	 * same helper.
	 */
	private ActiveServiceViewData[] records;
	/**
	 * Set only by the second constructor. Keyed by business oid and read by groupByBizId(sid,
	 * viewBizList).
	 */
	private Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData> activeServiceCountByBusiness;
	
	/**
	 * Static, so every helper instance and request shares it. A concurrent map lets concurrent
	 * callers read and write entries; the shown code never removes entries.
	 */
	private static Map<String, String> cacheBizNames = new ConcurrentHashMap<String, String>();
	
	/**
	 * getRequiredWebApplicationContext throws IllegalStateException when no root context is
	 * registered. activeServiceService is not fetched here, so groupByBizId(sid, viewBizList) and
	 * the JSON builders need the other constructor.
	 */
	public ActiveServiceHelper(ActiveServiceViewData[] records, ServletContext servletContext)
	{
		this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);

		this.records = records;
		this.domainService = context.getBean(DomainService.class);
		this.businessService = context.getBean(BusinessService.class);
		this.textDataService = context.getBean(TextDataService.class);
		this.realtimeDataService = context.getBean(RealtimeDataService.class);
		this.agentService = context.getBean(AgentService.class);
	}

	/**
	 * Leaves records null, so findList, findListIncoming, findListOutgoing and groupByBizId(short)
	 * need a helper made with the first constructor.
	 */
	public ActiveServiceHelper(Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData> activeServiceCountByBusiness, WebApplicationContext webAppContext) {

		this.context = webAppContext;
		this.domainService = context.getBean(DomainService.class);
				
		this.activeServiceCountByBusiness = activeServiceCountByBusiness;
		this.businessService = context.getBean(BusinessService.class);
		this.textDataService = context.getBean(TextDataService.class);
		this.realtimeDataService = context.getBean(RealtimeDataService.class);
		this.agentService = context.getBean(AgentService.class);
		this.activeServiceService = context.getBean(ActiveServiceService.class);
	}

	/**
	 * Filter by sid and agents.
	 */
	public List<ActiveServiceWrap> findList(short sid, int[] agents) throws  DataServerException {
		
		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		// The DataServer supplies the domain id and short name copied into every wrap.
		DataServer ds = domainService.get(sid);
		ActiveServiceWrap wrap;
		
		// Per-call memo of agent language types, keyed by agent oid.
		Map<Integer, Byte> languageTypes = new HashMap<Integer, Byte>();
		
		// binarySearch needs a sorted array, so the caller's array is sorted in place. For
		// example, {7, 3} becomes {3, 7}; a record of agent 7 then finds index 1 and is kept,
		// while agent 5 gets a negative result and is dropped.
		if(agents != null && agents.length > 0)
			Arrays.sort(agents);
		
		for (int i = 0, max = records.length; i < max; i++) {
			ActiveServiceViewData activeService = records[i];
			// A null agent array disables filtering. A non-null empty array matches nothing,
			// because the sort is skipped and binarySearch on an empty array returns -1.
			if((agents != null && Arrays.binarySearch(agents, activeService.getOid()) > -1) || (agents == null))
			{
				// The language type is looked up once per agent, from the agent of the record.
				Byte languageType = languageTypes.get(activeService.getOid());
				if (languageType == null) {
					languageType = agentService.findAgent(ds.getSid(), activeService.getOid()).getLanguageType();
					languageTypes.put(activeService.getOid(), languageType);
				}
				wrap = getActiveServiceWrap(activeService, ds, languageType);
				list.add(wrap);
			}				
		}
		return list;
	}
	/**
	 * Collect the active services of the target agent that were called remotely by the source agent.
	 */
	public List<ActiveServiceWrap> findListIncoming(
			short sourceSid,
			int sourceOid, 
			short targetSid, 
			int targetOid) throws  DataServerException {

		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		DataServer ds = domainService.get(targetSid);

		// Only records of targetOid can match, so one language lookup for the target agent serves
		// every wrap.
		byte languageType = agentService.findAgent(ds.getSid(), targetOid).getLanguageType();
		// Descending elapsed time, so the slowest services come first. With 5000 and 1200,
		// compare(1200, 5000) returns 3800, which puts 5000 ahead.
		Arrays.sort(records, new Comparator() {
			public int compare (final Object s1, final Object s2) {

				ActiveServiceViewData ss1 = (ActiveServiceViewData) s1;
				ActiveServiceViewData ss2 = (ActiveServiceViewData) s2;

				return ss2.getElapsedTime() - ss1.getElapsedTime();
			}
		});
		for (int i = 0, max = records.length; i < max; i++) {

			ActiveServiceViewData activeService = records[i];
			// Records with no incoming remote-call info are skipped before any field is read.
			if(activeService.getIncomingRemoteCallInfo() != null){
				// A match needs the caller domain, the caller agent and the record's own agent to
				// equal the given source and target.
				if(activeService.getIncomingRemoteCallInfo().callerDomainId == sourceSid 
						&& activeService.getIncomingRemoteCallInfo().callerOid == sourceOid
						&& activeService.getOid() == targetOid)
				{
					list.add(getActiveServiceWrap(activeService, ds, languageType));
				}
			}
		}
		return list;
	}
	/**
	 * Collect the active services of the source agent that are making an outgoing remote call to the given target.
	 */	
	public List<ActiveServiceWrap> findListOutgoing(
			short sourceSid,
			int sourceOid, 
			byte targetRemoteCallType,
			String targetIpAddressOrEmpty, 
			int targetPortOrZero, 
			int targetFullMethodDescriptionHashKeyOrZero, 
			long targetHttpRequestKeyOrZero) throws  DataServerException {

		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		
		DataServer ds = domainService.get(sourceSid);
		// The language type comes from the source agent, because every kept record belongs to
		// sourceOid.
		byte languageType = agentService.findAgent(ds.getSid(), sourceOid).getLanguageType();

		// Same in-place descending elapsed-time sort as findListIncoming.
		Arrays.sort(records, new Comparator() {
			public int compare (final Object s1, final Object s2) {

				ActiveServiceViewData ss1 = (ActiveServiceViewData) s1;
				ActiveServiceViewData ss2 = (ActiveServiceViewData) s2;

				return ss2.getElapsedTime() - ss1.getElapsedTime();
			}
		});

		for (int i = 0, max = records.length; i < max; i++) {
			ActiveServiceViewData activeService = records[i];

			if(activeService.getOutgoingRemoteCallInfo() != null){

				// Only records whose outgoing call type equals the requested type go further.
				if(activeService.getOutgoingRemoteCallInfo().remoteCallType == targetRemoteCallType){

					// When an IP and port are present, the match uses the exact IP string and port
					// plus the source agent. The method hash and HTTP key are not compared on this
					// branch.
					if(activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull != null){

						if(activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull.ipAddress.equals(targetIpAddressOrEmpty) 
								&& activeService.getOutgoingRemoteCallInfo().remoteIpPortOrNull.port == targetPortOrZero
								&& activeService.getOid() == sourceOid)
						{
							list.add(getActiveServiceWrap(activeService, ds, languageType));
						}
					}else if(activeService.getOutgoingRemoteCallInfo().remoteCallType == RemoteCallTypeDef.CUSTOM_METHOD){
						if(activeService.getOutgoingRemoteCallInfo().fullMethodDescriptionHashKeyOrZero == targetFullMethodDescriptionHashKeyOrZero
								&& activeService.getOid() == sourceOid)
						{
							list.add(getActiveServiceWrap(activeService, ds, languageType));
						}
					}else if(activeService.getOutgoingRemoteCallInfo().remoteCallType == RemoteCallTypeDef.UNKNOWN){
						if(activeService.getOid() == sourceOid)
						{
							list.add(getActiveServiceWrap(activeService, ds, languageType));
						}
					}
				}
			}

		}
		return list;
	}
	
	/**
	 * Build an ActiveServiceWrap object from an active service record.
	 */
	private ActiveServiceWrap getActiveServiceWrap(
			ActiveServiceViewData activeService,
			DataServer ds,
			byte languageType) throws DataServerException{
		// Copies one record into a list-row wrap. The domain comes from ds, and the language type
		// is supplied by the caller rather than looked up here.
		ActiveServiceWrap wrap = new ActiveServiceWrap();
		
		BizOidSet bizOidSet = activeService.getBizOidSet();

		wrap.setDomainId(ds.getSid());
		wrap.setDomainName(ds.getShortName());
		wrap.setSysId(activeService.getAgentName());
		
		// With a business oid set, bizId holds the comma-joined names from getBizNames and bizOids
		// holds the raw oids. Without one, bizId is the string form of OID(0) and bizOids is left
		// unset.
		if(bizOidSet != null)
		{
			int[] oids = getBizOids(bizOidSet);
			wrap.setBizId(getBizNames(ds.getSid(), oids));
			wrap.setBizOids(oids);
		}else{
			wrap.setBizId((new OID(0)).toString());
		}
		
		wrap.setSession((new Cast(activeService.getSession()).cString()));
		wrap.setThreadHashText(String.valueOf(activeService.getThreadHash()));
		// IP bytes are rendered by IpUtil. A null address becomes an empty string, so the field is
		// never null.
		if(activeService.getIpAddr() != null) wrap.setIpaddr(IpUtil.toString(activeService.getIpAddr()));
		else wrap.setIpaddr("");

		wrap.setSession((new Cast(activeService.getSession()).cString()));
		wrap.setThreadHashText(String.valueOf(activeService.getThreadHash()));
		if(activeService.getIpAddr() != null) wrap.setIpaddr(IpUtil.toString(activeService.getIpAddr()));
		else wrap.setIpaddr("");
		
		wrap.setElapsedTime(activeService.getElapsedTime());
		wrap.setWmonid(activeService.getWmonid());
		// Falls back to the decimal service hash when the name is null; a hash of -12345 becomes
		// "-12345". The alias lookup below relies on this value.
		wrap.setServiceHashText(activeService.getServiceName() != null ? activeService.getServiceName() : String.valueOf(activeService.getServiceHash()));
		wrap.setCpuTime(activeService.getCpuTime());
		wrap.setSqlCount(activeService.getSqlCount());
		wrap.setFetchCount(activeService.getFetchCount());
		wrap.setRunningMode(ActiveServiceRunningModeDef.names.getName(activeService.getRunningMode()));
		wrap.setRunningHashText(String.valueOf(activeService.getRunningHash()));
		// Running time is reported only when the mode is not METHOD; in METHOD mode it is forced
		// to 0.
		if(activeService.getRunningMode()!=ActiveServiceRunningModeDef.METHOD)
			wrap.setRunningTime(activeService.getRunningTime());
		else
			wrap.setRunningTime(0);
		wrap.setEvents("");
		wrap.setTid("");
		wrap.setTxid("" + activeService.getTxid());
		wrap.setCaptureTime(activeService.getCaptureTime());
		wrap.setLangType(languageType);
		wrap.setOid(activeService.getOid());

		wrap.setRunningConnectionName(activeService.getRunningConnectionName());
		wrap.setRunningDataSourceName(activeService.getRunningDataSourceName());
		wrap.setStatusName(ActiveServiceStatusCodeDef.names.getName(activeService.getStatusCode()));

		wrap.setStartTime(activeService.getStartTime());

		// SherpaOracle instance and sequence are copied only when that server URL is configured.
		if (ConfigValue.sherpaoracle_server_url != null) {
			wrap.setRunningSherpaOracleInstanceName(activeService.getRunningSherpaOracleInstanceName());
			wrap.setRunningSherpaOracleSequence(activeService.getRunningSherpaOracleSequence());
		}
		
		// The SLA alias is looked up by the service text set above, so this must stay after
		// setServiceHashText. It is empty when no alias path is configured.
		if (ConfigValue.application_alias_path != null)
			wrap.setAlias(SLAMgr.getSLAName(wrap.getServiceHashText()));
		else
			wrap.setAlias("");
		
		return wrap;
	}
	/**
	 * Get the detail information of a transaction.
	 * @param sid - domain server id
	 * @param map - transaction information
	 */
   public ActiveServiceDetailWrap getDetail(short sid, TMAP map) throws DataServerException {
		// A null or empty map returns a wrap with no fields set.
		ActiveServiceDetailWrap wrap = new ActiveServiceDetailWrap();

		if(map == null || map.isEmpty())
			return wrap;

		else{
			// captureTime must be present as a LONG; the cast and .value fail otherwise. It is
			// used only as the time window for the external-call text lookup.
			long captureTime = ((LONG) map.get("captureTime")).value;
			int txcallHash = map.intValue("externalCallHash");
			
			wrap.setServiceName(map.stringValue("serviceName"));
			wrap.setThreadName(map.stringValue("threadName"));
			// Millisecond values are divided by 1000f to get seconds with 2 as the digit count;
			// for example, 1534 becomes 1.534f. The SQL, external-call and CPU times below use the
			// same conversion.
			wrap.setElapsed(ScreenFormatUtils.formatNumber(map.longValue("elapsed") / 1000f, 2));
			wrap.setBrowser(map.stringValue("browser"));
			TINY_BYTES ipaddr = (TINY_BYTES)map.get("ipaddr");
			wrap.setIpaddr(ipaddr != null ? IpUtil.toString(ipaddr.value) : "");
			wrap.setHttpMethod(map.stringValue("httpMethod"));
			wrap.setHttpQuery(map.stringValue("httpQuery"));
			wrap.setLogin(map.stringValue("login"));
			wrap.setTxcallType(map.stringValue("externalCallType"));
			
			// Text is resolved only for a non-zero hash, with captureTime as both the start and
			// the end of the lookup. A zero hash yields an empty string.
			if(txcallHash != 0) {
				String txcallHashText = textDataService.getText(sid, captureTime, captureTime,map.intValue("externalCallHash"), TextTypeDef.EXTERNALCALL);
				wrap.setTxcallHash(txcallHashText);
			} else {
				wrap.setTxcallHash("");
			}
						
			wrap.setGuid(map.stringValue("guid"));
			wrap.setTxid(String.valueOf(map.longValue("txid")));
			wrap.setSqlHash(map.stringValue("sqlHash"));

			// The SQL text and both parameter arrays are set only when their keys exist. Otherwise
			// those wrap fields keep their defaults.
			if(map.containsKey("sql")){
				String sql = StrictMap.getString(map, "sql");
				wrap.setSqlText(sql);
			}
						
			if(map.containsKey("sqlInlineParameters")){
				// The parameter bytes are read back into arrays by the library's general
				// serializer, using the matching element serializer.
				byte[] bytes = StrictMap.getLongBytes(map, "sqlInlineParameters").value;
				InlineParameter[] inline = GeneralSerializer.readArray(bytes, new INT(), InlineParameterSerializer.INSTANCE, new InlineParameter[0]);
				wrap.setSqlInlineParams(inline);
			}
			if(map.containsKey("sqlBoundParameters")){
				byte[] bytes = StrictMap.getLongBytes(map, "sqlBoundParameters").value;
				BoundParameter[] bound = GeneralSerializer.readArray(bytes, new INT(), BoundParameterSerializer.INSTANCE, new BoundParameter[0]);
				wrap.setSqlBoundParams(bound);
			}
			
			wrap.setSqlCount(map.stringValue("sqlCount"));
			wrap.setSqlTime(ScreenFormatUtils.formatNumber(map.longValue("sqlTime") / 1000f, 2));
			wrap.setSqlCurTime(ScreenFormatUtils.formatNumber(map.longValue("sqlCurTime") / 1000f, 2));
			wrap.setTxcallCount(map.stringValue("externalCallCount"));
			wrap.setTxcallTime(ScreenFormatUtils.formatNumber(map.longValue("externalCallTime") / 1000f, 2));
			wrap.setTxcallCurTime(ScreenFormatUtils.formatNumber(map.longValue("externalCallCurTime") / 1000f, 2));
			wrap.setFetchCount(map.stringValue("fetchCount"));
			wrap.setCpuTime(ScreenFormatUtils.formatNumber(map.longValue("cpuTime") / 1000f, 2));
			wrap.setDbc(map.stringValue("dbc"));
			// The short error code becomes a string that fills both the error code and the error
			// type.
			String errorCode = Short.toString(map.shortValue("errorCode"));
			wrap.setErrorCode(errorCode);
			wrap.setErrorType(errorCode);
			wrap.setState(map.stringValue("state"));
			wrap.setStack(ColoringUtil.stackColoring(map.stringValue("stack")));
			wrap.setThreadSuspended(map.stringValue("threadSuspended"));

			// The end time is the start plus elapsed, in the same units; for example, start
			// 1000000 and elapsed 1534 give 1001534.
			long stime = map.longValue("agentStartTime");			
			long etime = stime + map.longValue("elapsed");
			
			wrap.setStime(stime);
			wrap.setEtime(etime);
			wrap.setCallTime(DateUtil.getTimestampString(stime, true));
			
			// The database session id is set only when the map carries it.
			if (map.containsKey("dbSessionId")) {
				wrap.setDbSessionId(map.longValue("dbSessionId"));
			}
			
		}

		return wrap;
	}
    
    /**
     * Defaults to the visible businesses only.
     */
    public String bigGroupListToJSON(String key, short sid, TABLE eventRt) throws JSONException, DataServerException {
    	return bigGroupListToJSON(key, sid, eventRt, false);
    }
    
    public String bigGroupListToJSON(String key, short sid, TABLE eventRt, boolean isAllBusiness) throws JSONException, DataServerException {
		// Output shape is [{key: [{sid, data: [...]}]}].
		return new JSONArray().put(new JSONObject().put(key, new JSONArray().put(bigGroupListToJSON(sid, eventRt, isAllBusiness)))).toString();
    }
    
    /**
     * The range map must hold range1, range2 and range3 in milliseconds; a missing key fails on
     * unboxing. Each value is truncated to whole seconds: 1000, 3000 and 8000 give the legend
     * "0-1,1-3,3-8,8-", and 1500 would give 1.
     */
    public String bigGroupListToJSON(String key, short sid, TABLE eventRt, boolean isAllBusiness, Map<String, Integer> range)
			throws JSONException, DataServerException {
		int range1 = range.get("range1") / 1000;
		int range2 = range.get("range2") / 1000;
		int range3 = range.get("range3") / 1000;
		String legend = String.format("0-%d,%d-%d,%d-%d,%d-", range1, range1, range2, range2, range3, range3);

		// Same shape as the legend-free overload, with the legend string appended after the group
		// object in the inner array.
		return new JSONArray().put(new JSONObject().put(key, new JSONArray().put(bigGroupListToJSON(sid, eventRt, isAllBusiness)).put(legend))).toString();
	}

	private JSONObject bigGroupListToJSON(short sid, TABLE eventRt) throws JSONException, DataServerException {
		return bigGroupListToJSON(sid, eventRt, false);
	}
	
	/**
	 * Picks all businesses from the group tree or only the visible ones, groups them with rates,
	 * times and active counts, and attaches each business's event level. Grouping reads state set
	 * only by the second constructor.
	 */
	private JSONObject bigGroupListToJSON(short sid, TABLE eventRt, boolean isAllBusiness) throws JSONException, DataServerException {
		List<Map<String, Object>> viewBizList;
		if (isAllBusiness) {
			viewBizList = getAllBiz(sid);
		} else {
			viewBizList = getVisibleBiz(sid);
		}
		
		Map<Integer, Byte> eventData = new ViewFormatHelper().formatEventForBiz(eventRt);
		Map<Integer, ActiveServiceGroup> group = groupByBizId(sid, viewBizList);
		JSONArray ja = new JSONArray();

		// Iterates a HashMap, so the order of the data array is not sorted by oid.
		for (Iterator<Integer> iter = group.keySet().iterator(); iter.hasNext();) {
			int oid = iter.next();
			ActiveServiceGroup asg = group.get(oid);
			JSONObject jo = new JSONObject();

			jo.put("sid", sid);
			jo.put("oid", oid);
			jo.put("name", asg.getName());
			jo.put("serviceCount", arrayToJSON(asg.getServiceCount()));
			jo.put("sqlCount", arrayToJSON(asg.getSqlCount()));
			jo.put("txcallCount", arrayToJSON(asg.getTxcallCount()));
			jo.put("serviceTps", ScreenFormatUtils.formatNumber(asg.getServiceTps(), 2));
			jo.put("errTps", ScreenFormatUtils.formatNumber(asg.getErrTps(), 2));
			jo.put("slowTps", ScreenFormatUtils.formatNumber(asg.getSlowTps(), 2));
			// TPS values use ScreenFormatUtils and times use FormatUtil.toFixed, both with 2 as
			// the digit count.
			jo.put("serviceTime", FormatUtil.toFixed(asg.getServiceTime(), 2));
			jo.put("sqlTime", FormatUtil.toFixed(asg.getSqlTime(), 2));
			jo.put("txcallTime", FormatUtil.toFixed(asg.getTxcallTime(), 2));

			// Businesses without an event entry report NORMAL.
			byte eventLevel = EventLevelDef.NORMAL;
			if (eventData.containsKey(oid)) {
				eventLevel = eventData.get(oid).byteValue();
			}
			jo.put("event", eventLevel);

			ja.put(jo);
		}

		return new JSONObject().put("sid", sid).put("data", ja);
	}

	/**
	 * A null oid list from the service yields an empty list, and so an empty data array. Otherwise
	 * the group tree is filtered down to those oids.
	 */
	private List<Map<String, Object>> getVisibleBiz(short sid) throws DataServerException{
		
        //get visible biz
  		int[] oids = businessService.list(sid);

  		List<Map<String, Object>> list = null;
  		if(oids == null){
  			list = new ArrayList<Map<String, Object>>();
  		}else{
      		TABLE table = businessService.groupTreeList(sid);
      		list = new ViewFormatHelper().formatBusinessList(table, oids);
  		}
		return list;
	}
	
	private List<Map<String, Object>> getAllBiz(short sid) throws DataServerException{		
		TABLE table = businessService.groupTreeList(sid);
		return new ViewFormatHelper().formatBusinessList(table);
	}

	/**
	 * Copies the ints in order; an empty array gives an empty JSON array.
	 */
	private JSONArray arrayToJSON(int[] scope) {
		JSONArray ja = new JSONArray();
		for(int j = 0; j<scope.length;j++)
			ja.put(scope[j]);
		return ja;
	}
	/**
	 * Check the time range according to elapsed time.
	 * @param elapsedTime - elapsed time in milliseconds
	 * @return index of the time range, from 0 to 3
	 */

	public int scopeCheck(int elapsedTime){		
		// Fixed thresholds in milliseconds: 999 gives 0, 1000 gives 1, 2999 gives 1, 3000 gives 2,
		// 8000 gives 3, and any negative value gives 0. These are independent of the configurable
		// range used by caculateActiveServiceCount.
		if(elapsedTime < 1000)
			return 0;
		else if(elapsedTime < 3000)
			return 1;
		else if(elapsedTime < 8000)
			return 2;
		else return 3;
	}

	/**
	 * Summarize the numbers of service/sql/externalcall according to their elapsed time scope.
	 * @param runningMode
	 * @param elapsedTime
	 * @param asg
	 */
	private void sumCount(byte runningMode, int elapsedTime, ActiveServiceGroup asg){
		// Every counted mode adds one to the service bucket. SQL also adds to the SQL bucket and
		// EXTERNALCALL to the external-call bucket, at the same index. Any other mode changes
		// nothing.
		switch (runningMode)
		{
			case ActiveServiceRunningModeDef.METHOD:
			{
				asg.getServiceCount()[scopeCheck(elapsedTime)]++;
				break;
			}
			case ActiveServiceRunningModeDef.SQL:
			{
				asg.getServiceCount()[scopeCheck(elapsedTime)]++;
				asg.getSqlCount()[scopeCheck(elapsedTime)]++;
				break;
			}
			case ActiveServiceRunningModeDef.EXTERNALCALL:
			{
				asg.getServiceCount()[scopeCheck(elapsedTime)]++;
				asg.getTxcallCount()[scopeCheck(elapsedTime)]++;
				break;
			}
		}
	}
	
	/**
	 * Group service, sql, externalcall by bizgroup
	 */
	public Map<Integer, ActiveServiceGroup> groupByBizId(short sid, List<Map<String, Object>> viewBizList) throws DataServerException{
		// Builds one group per listed business, keyed by oid. A later duplicate oid in the list
		// replaces the earlier group.
		Map<Integer,ActiveServiceGroup> group = new HashMap<Integer, ActiveServiceGroup>();
		
		Map<String, Integer> range = activeServiceService.getRange();		
		
		for(int i = 0; i < viewBizList.size(); i++) {
	    	// The oid is parsed from the entry's string form, so any value whose text is a decimal
	    	// int works. Other text throws NumberFormatException.
	    	int oid = Integer.parseInt(viewBizList.get(i).get("oid").toString());
	    	
			//1. get rate, time from realtimeDataService 
	    	FLOATS serviceRate = realtimeDataService.getBizServiceDetailRate(sid, oid);
	    	FLOATS serviceTime = realtimeDataService.getBizServiceDetailTime(sid, oid);
			ActiveServiceGroup asg = new ActiveServiceGroup();
			asg.setName((String)viewBizList.get(i).get("shortName"));
			
			// The service counts set here are replaced below by the section sums. The SQL and
			// external-call counts stay zero on this path.
			asg.setServiceCount(new int[] { 0, 0, 0, 0 });
			asg.setSqlCount(new int[] { 0, 0, 0, 0 });
			asg.setTxcallCount(new int[] { 0, 0, 0, 0 });
			
			// Rates are applied only when exactly three values come back, in the order service,
			// error and slow TPS. Otherwise the group keeps its defaults; the time triple is
			// handled the same way.
			if(serviceRate != null && serviceRate.length() == 3){
				asg.setServiceTps(serviceRate.get(0));
				asg.setErrTps(serviceRate.get(1));
				asg.setSlowTps(serviceRate.get(2));				
			}
			if(serviceTime != null && serviceTime.length() == 3){
				asg.setServiceTime(serviceTime.get(0));
				asg.setSqlTime(serviceTime.get(1));
				asg.setTxcallTime(serviceTime.get(2));
			}
			
			//2. sum of totalTransaction from activeServiceCountPerSecondSectionFrom0To30 by business
			CountAsElapsedTimeOrRunningTimeSecondSectionViewData activeServiceCount = this.activeServiceCountByBusiness.get(oid);
			// Sums this business's per-second counts into four sections using the configured range
			// and overwrites the service counts.
			int[] activeServiceCount4Section = caculateActiveServiceCount(activeServiceCount.countPerSecondSectionFrom0To30, range);
			asg.setServiceCount(activeServiceCount4Section);
			
			group.put(oid, asg);
		}
		
		return group;
	}

	/**
	 * On the tooltip showing about active service, there are active transaction counts for each domain level business.
	 * This function sums the per-second sections (0 to 30 seconds) into the four sections bounded by range1, range2 and range3.
	 */
	private static int[] caculateActiveServiceCount(List<Integer> activeSerivceCountPerSecondSectionFrom0To30Over, Map<String, Integer> range) {
		
		// An empty list yields four zeros.
		if(activeSerivceCountPerSecondSectionFrom0To30Over.size() == 0){
			return new int[4];
		}
		
		// Integer division truncates, so 2500 ms counts as 2 seconds. If two thresholds are equal,
		// the section between them stays 0.
		int range1Sec = range.get("range1") / 1000;
		int range2Sec = range.get("range2") / 1000;
		int range3Sec = range.get("range3") / 1000;

		int[] activeServiceCount4Section = new int[4];
		for (int sec = 0; sec < range1Sec; sec++) {
			activeServiceCount4Section[0] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
		}
		for (int sec = range1Sec; sec < range2Sec; sec++) {
			activeServiceCount4Section[1] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
		}
		for (int sec = range2Sec; sec < range3Sec; sec++) {
			activeServiceCount4Section[2] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
		}
		// The bound is inclusive, so index 30 always falls into the last section.
		for (int sec = range3Sec; sec <= 30; sec++) {
			activeServiceCount4Section[3] += activeSerivceCountPerSecondSectionFrom0To30Over.get(sec);
		}

		return activeServiceCount4Section;
	}

	
	/**
	 * Get the realtime information in business level instead of transaction level
	 * @param sid - domain server id
	 */
    public Map<Integer, ActiveServiceGroup> groupByBizId(short sid) throws DataServerException {
		// Reads records, set only by the first constructor. Each record adds to every level-1
		// business in its oid set, so one record can be counted in several groups.
		Map<Integer,ActiveServiceGroup> group = new HashMap<Integer, ActiveServiceGroup>();
		INTS groups = businessService.getLevel1Oids(sid);
		Set<Integer> level1BizOids = TypeConverter.toSet(groups);
		ActiveServiceGroup asg;
		
		for (int i = 0, max = records.length; i < max; i++) {
			ActiveServiceViewData r = records[i];			
			// Rates and times are fetched again for every record and matching oid, whether or not
			// a group already exists.
			for (OID oid : r.getBizOidSet().getAllOids()) {
				if(level1BizOids.contains(oid.getOid())){
			    	FLOATS serviceRate = realtimeDataService.getBizServiceDetailRate(sid, oid.getOid());
			    	FLOATS serviceTime = realtimeDataService.getBizServiceDetailTime(sid, oid.getOid());
					// An existing group has its rates and times overwritten by the latest fetch,
					// while its bucket counts keep accumulating.
					if (group.containsKey(oid.getOid())) {
						asg = group.get(oid.getOid());
						if(serviceRate != null && serviceRate.length() == 3){
							asg.setServiceTps(serviceRate.get(0));
							asg.setErrTps(serviceRate.get(1));
							asg.setSlowTps(serviceRate.get(2));
						}
						if(serviceTime != null && serviceTime.length() == 3){
							asg.setServiceTime(serviceTime.get(0));
							asg.setSqlTime(serviceTime.get(1));
							asg.setTxcallTime(serviceTime.get(2));
						}
						sumCount(r.getRunningMode(), r.getElapsedTime(), asg);					
					} else {
						// The first record for a business creates the group with zeroed buckets
						// and counts that record.
						asg = new ActiveServiceGroup();
						asg.setServiceCount(new int[]{0,0,0,0});
						asg.setSqlCount(new int[]{0,0,0,0});
						asg.setTxcallCount(new int[]{0,0,0,0});
						sumCount(r.getRunningMode(), r.getElapsedTime(), asg);					
						asg.setBizId(oid.getOid());
						if(serviceRate != null && serviceRate.length() == 3){
							asg.setServiceTps(serviceRate.get(0));
							asg.setErrTps(serviceRate.get(1));
							asg.setSlowTps(serviceRate.get(2));
						}
						if(serviceTime != null && serviceTime.length() == 3){
							asg.setServiceTime(serviceTime.get(0));
							asg.setSqlTime(serviceTime.get(1));
							asg.setTxcallTime(serviceTime.get(2));
						}
						group.put(oid.getOid(), asg);
					}
				}
			}
		}
		
		// Level-1 businesses with no active record get all-zero groups, so every oid from the
		// service appears in the result.
		for (int i = 0, max = groups.length(); i < max; i++) {
			if(!group.containsKey(groups.get(i)))
			{
				asg = new ActiveServiceGroup();
				asg.setBizId(groups.get(i));
				asg.setServiceCount(new int[]{0,0,0,0});
				asg.setSqlCount(new int[]{0,0,0,0});
				asg.setTxcallCount(new int[]{0,0,0,0});
				asg.setServiceTps(0);
				asg.setErrTps(0);
				asg.setSlowTps(0);
				asg.setServiceTime(0);
				asg.setSqlTime(0);
				asg.setTxcallTime(0);
				group.put(groups.get(i),asg);
			}
		}
		Arrays.sort(group.keySet().toArray(), new Comparator() {
	        public int compare (final Object s1, final Object s2) {
	            Integer ss1 = (Integer)s1;
	            Integer ss2 = (Integer)s2;
	            return ss1-ss2;
	        }
	    });		
		
		return group;
    }
    
    /**
     * Get bizgroup name
     * @param sid - domain server id
     * @param oids - array of oid
     */
	private String getBizNames(short sid, int[] oids) throws DataServerException {
		String result = "";
		
		INTS t_oids =  new INTS(oids);
		// The cache key joins the domain id with the INTS string form of the oids, so the same
		// oids in a different order make a different key.
		String key = sid + ":" + t_oids.getStringValue();
		// The cache key is the domain id with the string form of the oid list. Each name is followed by a comma, e.g.
		// "A,B,", in the key order of the map returned by the service.
		if (!cacheBizNames.containsKey(key)) {
			// The service is called only on a cache miss. An empty name map caches the empty
			// string, and later calls reuse it.
			Map<Integer, String> map = businessService.getShortNames(sid, t_oids);
			for(Iterator<Integer> iter = map.keySet().iterator(); iter.hasNext();){
				result += map.get(iter.next())+",";
			}
			cacheBizNames.put(key, result);
		} else {
			result = cacheBizNames.get(key);
		}

		return result;
	}
    /**
     * Get bizgroup oids as int[] from a BizOidSet
     * @param set - bizgroup oid info
     */
	private int[] getBizOids(BizOidSet set) {
		// Copies each oid's int value in set order; an empty set yields an empty array.
		OID[] oids = set.getAllOids();
		int[] result = new int[oids.length];

		if(oids.length > 0){
			for(int i=0 ; i<oids.length;i++) result[i] = oids[i].getOid();
		}
		
		return result;
	}
}
