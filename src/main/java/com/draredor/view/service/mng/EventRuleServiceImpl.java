/*
 * Manages error-type and metric event rules on a data server and builds event notification lists
 * for display. Each rule method packs its arguments, often parsed from a JSON string, into a TMAP
 * and sends it as a CommandRequest to the server chosen by sid. It then returns the reply table,
 * the reply's OK flag, or nothing. The notification methods fetch raw event tables and hand them
 * to getEventList, which turns each row into a map, then resolves object names and hashed texts in
 * batched lookups after its first loop. Notification options and notices go through a new
 * MngAlarmDaoImpl on every call, and updateNotice is a remove followed by an add.
 */
package com.draredor.view.service.mng;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.dao.file.MngAlarmDaoImpl;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.I18nManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.core.EventLevelDef;
import jennifer.core.OTypeDef;
import jennifer.core.TextTypeDef;
import jennifer.def.ErrorTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.SHORT;
import jennifer.lang.SHORTS;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.TableHelper;
import jennifer.net.CommandRequest;
import jennifer.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventRuleServiceImpl implements EventRuleService {

	/**
	 * The four injected services are used only by getEventList, to resolve the domain short name,
	 * agent and business names, and hashed service and message texts.
	 */
	@Autowired
	private AgentService agentService;

	@Autowired
	private BusinessService businessService;

	@Autowired
	private TextDataService textDataService;
	
	@Autowired
	private DomainService domainService;
	
	public EventRuleServiceImpl() {
		super();
	}
	
	/**
	 * Asks for rules covering every error type known to ErrorTypeDef.names and returns the reply
	 * data as a TABLE.
	 */
	@Override
	public TABLE errorList(short sid) throws DataServerException {
		TMAP param = new TMAP();
		int[] tmpEventTypeList = ErrorTypeDef.names.keyArray();
		short[] eventTypeList = new short[tmpEventTypeList.length];
		for (int i = 0; i < tmpEventTypeList.length; i++) {
			// Each int key is narrowed to short by cast, so only its low 16 bits reach the server.
			eventTypeList[i] = (short) tmpEventTypeList[i];
		}
		param.put("errorTypes", new SHORTS(eventTypeList));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 25, param.toBytes());
		// Every server call in this class uses this same 30000 timeout value.
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);	
		return PacketUtil.getDataAsTABLE(res);
	}
	
	@Override
	public void errorSave(short sid, String json) throws DataServerException, JSONException {
		TMAP param = new TMAP();		
		JSONObject jsonObj = new JSONObject(json);		
		param.put("errorType", new SHORT((short)jsonObj.getInt("errorType")));
		// The int from JSON is cast to byte, so values outside -128..127 wrap; for example 300 is
		// sent as 44.
		param.put("eventLevel", new BYTE((byte)jsonObj.getInt("eventLevel")));
		param.put("applied", new BOOL(jsonObj.getBoolean("applied")));
		param.put("sendAlert", new BOOL(jsonObj.getBoolean("sendAlert")));
		param.put("sendExternalNotification", new BOOL(jsonObj.getBoolean("sendExternalNotification")));
		param.put("checkTimeRange", new INT(jsonObj.getInt("checkTimeRange")));
		param.put("minimumCount", new INT(jsonObj.getInt("minimumCount")));
		param.put("iconRecoveryTime", new INT(jsonObj.getInt("iconRecoveryTime")));
		param.put("scriptRunEnabled", new BOOL(jsonObj.getBoolean("scriptRunEnabled")));
		// The JSON keys scriptFilePath and customMessage are sent under the wire keys
		// scriptFilePathOrEmpty and customMessageOrEmpty.
		param.put("scriptFilePathOrEmpty", new LONG_STRING(jsonObj.getString("scriptFilePath")));
		param.put("customMessageOrEmpty", new LONG_STRING(jsonObj.getString("customMessage")));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 26, param.toBytes());
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
	}
	
	@Override
	public TABLE errorTargetList(short sid, short errorType) throws DataServerException {
		TMAP param = new TMAP();
		param.put("errorType", new SHORT(errorType));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 29, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);	
		return PacketUtil.getDataAsTABLE(res);
	}
	
	@Override
	public void errorTargetSave(short sid, String json) throws DataServerException, JSONException {
		TMAP param = new TMAP();
		JSONObject jsonObj = new JSONObject(json);		
		param.put("instanceOid", new INT(jsonObj.getInt("instanceOid")));
		param.put("errorType", new SHORT((short)jsonObj.getInt("errorType")));		
		param.put("eventLevel", new BYTE((byte)jsonObj.getInt("eventLevel")));
		param.put("applied", new BOOL(jsonObj.getBoolean("applied")));
		param.put("sendAlert", new BOOL(jsonObj.getBoolean("sendAlert")));
		param.put("sendExternalNotification", new BOOL(jsonObj.getBoolean("sendExternalNotification")));
		param.put("scriptRunEnabled", new BOOL(jsonObj.getBoolean("scriptRunEnabled")));
		param.put("scriptFilePathOrEmpty", new LONG_STRING(jsonObj.getString("scriptFilePath")));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 27, param.toBytes());
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
	}
	
	@Override
	public void errorTargetDelete(short sid, short errorType, int instanceOid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("instanceOid", new INT(instanceOid));
		param.put("errorType", new SHORT(errorType));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 28, param.toBytes());
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
	}
	
	@Override
	public TABLE metricList(short sid, byte gtype) throws DataServerException {
		TMAP param = new TMAP();
		param.put("groupType", new BYTE(gtype));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 1, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return PacketUtil.getDataAsTABLE(res);
	}
	
	@Override
	public boolean metricSave(short sid, String json) throws DataServerException, JSONException {
		TMAP param = new TMAP();
		JSONObject jsonObj = new JSONObject(json);
		param.put("groupType", new BYTE((byte)jsonObj.getInt("groupType")));
		param.put("metricId", new SHORT((short)jsonObj.getInt("metricId")));
		param.put("eventLevel", new BYTE((byte)jsonObj.getInt("eventLevel")));
		param.put("applied", new BOOL(jsonObj.getBoolean("applied")));
		param.put("sendAlert", new BOOL(jsonObj.getBoolean("sendAlert")));
		param.put("sendExternalNotification", new BOOL(jsonObj.getBoolean("sendExternalNotification")));
		param.put("checkTimeRange", new INT(jsonObj.getInt("checkTimeRange")));
		param.put("minimumCount", new INT(jsonObj.getInt("minimumCount")));
		param.put("rule", new STRING(jsonObj.getString("rule")));
		param.put("iconRecoveryTime", new INT(jsonObj.getInt("iconRecoveryTime")));
		param.put("scriptRunEnabled", new BOOL(jsonObj.getBoolean("scriptRunEnabled")));
		param.put("scriptFilePathOrEmpty", new LONG_STRING(jsonObj.getString("scriptFilePath")));
		param.put("customMessageOrEmpty", new STRING(jsonObj.getString("customMessage")));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 2, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return res.isOK();
	}
	
	@Override
	public boolean metricDelete(short sid, byte gtype, short metricId, byte eventLevel) throws DataServerException {
		TMAP param = new TMAP();
		param.put("groupType", new BYTE(gtype));
		param.put("metricId", new SHORT(metricId));
		param.put("eventLevel", new BYTE(eventLevel));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 3, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return res.isOK();
	}
	
	@Override
	public TABLE metricTargetList(short sid, byte gtype, short metricId, byte eventLevel) throws DataServerException {
		TMAP param = new TMAP();
		param.put("groupType", new BYTE(gtype));
		param.put("metricId", new SHORT(metricId));
		param.put("eventLevel", new BYTE(eventLevel));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 4, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return PacketUtil.getDataAsTABLE(res);
	}
	
	@Override
	public boolean metricTargetSave(short sid, String json) throws DataServerException, JSONException {
		TMAP param = new TMAP();
		JSONObject jsonObj = new JSONObject(json);
		param.put("groupType", new BYTE((byte)jsonObj.getInt("groupType")));
		param.put("oid", new INT(jsonObj.getInt("oid")));
		param.put("metricId", new SHORT((short)jsonObj.getInt("metricId")));
		param.put("eventLevel", new BYTE((byte)jsonObj.getInt("eventLevel")));
		param.put("applied", new BOOL(jsonObj.getBoolean("applied")));
		param.put("sendAlert", new BOOL(jsonObj.getBoolean("sendAlert")));
		param.put("sendExternalNotification", new BOOL(jsonObj.getBoolean("sendExternalNotification")));
		param.put("rule", new STRING(jsonObj.getString("rule")));
		param.put("scriptRunEnabled", new BOOL(jsonObj.getBoolean("scriptRunEnabled")));
		param.put("scriptFilePathOrEmpty", new LONG_STRING(jsonObj.getString("scriptFilePath")));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 5, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return res.isOK();
	}
	
	@Override
	public boolean metricTargetDelete(short sid, byte gtype, short metricId, byte eventLevel, int oid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("groupType", new BYTE(gtype));		
		param.put("metricId", new SHORT(metricId));
		param.put("eventLevel", new BYTE(eventLevel));
		param.put("oid", new INT(oid));
		CommandRequest commandRequest = new CommandRequest((short) 621, (byte) 6, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return res.isOK();
	}

	@Override
	public List<Map<String, Object>> eventNotifyList(short sid) throws DataServerException {
		Map<String, Object> info = getNotifyOptions();
		int maxCount = (Integer)info.get("maxCount");
		int maxAge = (Integer)info.get("maxAge");
		
		TMAP param = new TMAP();
		// The multiplier is a long literal, so the product is computed in long; for example 7 days
		// becomes 604800000 ms without int overflow.
		param.put("maxCount", new INT(maxCount));
		// maxAge is given in days
		param.put("maxAge", new LONG(maxAge * 86400000L));
		CommandRequest commandRequest = new CommandRequest((short) 510, (byte) 45, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		TABLE tmpTable = PacketUtil.getDataAsTABLE(res);		
		// Zero start and end times make getEventList derive the text lookup range from the events
		// themselves.
		return getEventList(sid, 0L, 0L, tmpTable);
	}
	
	public Map<String, Object> eventNotifyList(short sid, long snapshotId) {
		return null;
	}
	
	@Override
	public List<Map<String, Object>> eventNotifyListAll(Map<Short, String> domains) throws DataServerException {
		List<Map<String, Object>> notifyList = new ArrayList<Map<String, Object>>();
		Iterator<Short> keys = domains.keySet().iterator();
		while(keys.hasNext()) {
			short key = keys.next().shortValue();
			List<Map<String, Object>> tmpList = eventNotifyList(key);
			for(int i=0;i<tmpList.size();i++) {
				notifyList.add(tmpList.get(i));
			}
		}
		// Merged rows from all servers are ordered newest first by their time value.
		Collections.sort(notifyList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> row1, Map<String, Object> row2) {
				long wt1 = (Long)row1.get("time");
				long wt2 = (Long)row2.get("time");
				return wt1 > wt2 ? -1 : wt1 < wt2 ? 1 : 0;
			}
		});
		return notifyList;
	}

	@Override
	public Map<String, Object> eventPushNotifyList(short sid, String snapshotId) throws DataServerException {
		Map<String, Object> result = new HashMap<String, Object>();
		TMAP param = new TMAP();
		param.put("snapshotId", new STRING(snapshotId));
		CommandRequest commandRequest = new CommandRequest((short) 510, (byte) 46, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		TMAP tmpData = PacketUtil.getDataAsTMAP(res);
		STRING tmpSnapshotId = (STRING) tmpData.get("snapshotId");
		TABLE tmpTable = (TABLE) tmpData.get("table");
		result.put("snapshotId", tmpSnapshotId != null ? tmpSnapshotId.value : null);
		result.put("list", getEventList(sid, 0L, 0L, tmpTable));
		return result;
	}	

	@Override
	public Map<String, Object> eventPushNotifyListAll(Map<Short, String> domains) throws DataServerException {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> notifyList = new ArrayList<Map<String, Object>>();
		Map<Short, String> domainKeys = new HashMap<Short, String>();
		Iterator<Short> keys = domains.keySet().iterator();
		while(keys.hasNext()) {
			short key = keys.next().shortValue();
			String preSnapshotId = domains.get(key);
			// without a previous snapshot id, start from the server's current one
			preSnapshotId = preSnapshotId == null ? getEventListSnapshotId(key) : preSnapshotId;
			// When a server returns no snapshot id, null is stored under keys, so the next poll
			// falls back to getEventListSnapshotId for that server.
			Map<String, Object> notify = eventPushNotifyList(key, preSnapshotId);
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> tmpList = (List<Map<String, Object>>) notify.get("list");
			// getEventList returns a list even for a null table, so addAll always has a list to
			// add.
			notifyList.addAll(tmpList);
			domainKeys.put(key, (String) notify.get("snapshotId"));
		}
		// Unlike eventNotifyListAll, pushed events are ordered oldest first.
		Collections.sort(notifyList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> row1, Map<String, Object> row2) {
				long wt1 = (Long)row1.get("time");
				long wt2 = (Long)row2.get("time");
				return Long.compare(wt1, wt2);
			}
		});
		result.put("list", notifyList);
		result.put("keys", domainKeys);
		return result;
	}

	public Map<String, Object> eventPushNotifyList(short sid, long snapshotId) {
		return null;
	}
	
	@Override
	public List<Map<String, Object>> getEventList(short sid, long stime, long etime, TABLE table) throws DataServerException {		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		// When both bounds are zero, the range for the text lookups is widened to cover every
		// event time.
		boolean isNoTime = ( stime == 0L && etime == 0L );
		String domainName = domainService.get(sid).getShortName();
		if(table != null) {
			TableHelper helper = new TableHelper(table);
			String[] messages = new String[table.size()];
			String[] values = new String[table.size()];
			int[] serviceHashes = new int[table.size()];
			int[] messageHashes = new int[table.size()];			
			Set<Integer> agentNames = new HashSet<Integer>();
			Set<Integer> bizNames = new HashSet<Integer>();			
			int max = helper.size();
			for(int i=0;i<max;i++) {				
				Map<String, Object> map = new HashMap<String, Object>();
				int oid = helper.intValue(i, "oid"); 
				byte otype = helper.byteValue(i, "otype");
				String iconType ="";
				String subject = "";
				String errorTypeName = I18nManager.get("ui.label.metricsEvent");
				String mxidName = "";
				int mxid = helper.shortValue(i, "mxid");
				long time = helper.longValue(i, "time");
				if ( isNoTime ) {
					// no range given: derive it from the event times
					if ( stime == 0L ) {
						// stime starts at 0, so the first row seeds it with the current time
						// before taking the minimum. For example, with now at 5000 and event times
						// 3000 then 1000, stime ends at 1000 and etime at 3000.
						stime = System.currentTimeMillis();
					}
					stime = Math.min(stime, time);
					etime = Math.max(etime, time);
				}
				// System objects with oid 0 are the domain itself, and other system oids are
				// instances. Every non-system otype is shown with the business icon and has its
				// oid queued for a business name lookup.
				if ( OTypeDef.system == otype ) {
					if ( oid == 0 ) { 
						iconType = "domain";
					} else {
						iconType = "instance";
						agentNames.add(oid);
					}
				} else {
					iconType = "business";
					bizNames.add(oid);
				}
				// An mxid of 0 marks an error event, whose subject is the error-type name.
				// Otherwise the subject is the message key ui.mx plus the metric name, and
				// errorTypeName keeps the localized metrics label.
				if(mxid == 0) {
					int errorType = helper.shortValue(i, "errorType");
					errorTypeName = ErrorTypeDef.names.getName(errorType);
					subject = errorTypeName;
				} else {
					mxidName = MxDef.names.getName(mxid);
					subject = "ui.mx."+mxidName;
				}				
				String tmpMsg = helper.stringValue(i, "message");
				double tmpVal = helper.doubleValue(i, "value");
				// Messages get a leading space and lose newline characters, so "a\nb" becomes "
				// ab". Only positive values are shown, with two decimals: 3.14159 gives "
				// value=3.14", while 0 gives "".
				messages[i] = tmpMsg != null ? (" " + tmpMsg).replaceAll("\n", "") : "";
				values[i] = tmpVal > 0 ? " value=" + String.format("%.2f", tmpVal) : "";
				serviceHashes[i] = helper.intValue(i, "relevantServiceNameHash");
				messageHashes[i] = helper.intValue(i, "detailMessageHash");
				map.put("sid", sid);
				map.put("domainName", domainName);
				map.put("time", time);
				map.put("timeStr", DateUtil.getTimestampString(time));
				map.put("oid", oid);								
				map.put("errorTypeName", errorTypeName);
				map.put("mxidName", mxidName);
				map.put("eventLevel", helper.byteValue(i, "eventLevel"));
				map.put("eventLevelName", EventLevelDef.names.getName(helper.byteValue(i, "eventLevel")));
				map.put("otype", otype);
				map.put("otypeName", OTypeDef.names.getName(otype));
				map.put("iconType", iconType);
				map.put("relevantTxId", "" + helper.longValue(i, "relevantTxId"));
				map.put("value", tmpVal);
				map.put("subject", subject);
				map.put("sendAlert", helper.boolValue(i, "sendAlert"));
				map.put("sendExternalNotification", helper.boolValue(i, "sendExternalNotification"));
				map.put("message", tmpMsg!=null?tmpMsg:"");				
				// Placeholder, replaced in the second pass once message hashes are resolved.
				map.put("detailMessage", "");
				map.put("customMessage", helper.stringValue(i, "customMessageOrEmpty"));
				list.add(map);
			}
			// The sets have already removed duplicate oids, so each agent or business is named
			// once per call. Here they are copied into int arrays for the lookups.
			int[] agent_oids = new int[agentNames.size()];
			int[] biz_oids = new int[bizNames.size()];
			int oid_num = 0;
			for (Integer oid : agentNames) {
				agent_oids[oid_num] = oid;
				oid_num++;
			}
			oid_num = 0;
			for (Integer oid : bizNames) {
				biz_oids[oid_num] = oid;
				oid_num++;
			}
			Map<Integer, String> agentShortNames = agentService.getShortNames(sid, new INTS(agent_oids));
			Map<Integer, String> bizShortNames = businessService.getShortNames(sid, new INTS(biz_oids));
			// The hash arrays hold one entry per row, duplicates included, and are looked up over
			// the stime to etime range gathered above.
			TYPE_MAP serviceHashNames = textDataService.getTextsV3(sid, stime, etime, serviceHashes, TextTypeDef.SERVICE);
			TYPE_MAP messageHashNames = textDataService.getTextsV3(sid, stime, etime, messageHashes, TextTypeDef.MESSAGE);			
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> row = list.get(i);
				byte otype = (Byte) row.get("otype");
				int oid = (Integer) row.get("oid");
				LONG_STRING tmpServiceName = (LONG_STRING) serviceHashNames.get(new INT(serviceHashes[i]));
				LONG_STRING tmpMessage = (LONG_STRING) messageHashNames.get(new INT(messageHashes[i]));
				// A hash with no resolved text becomes an empty service name. getEventText adds
				// the serviceName and detail keys to the row.
				row.putAll(getEventText(tmpServiceName != null ? tmpServiceName.value : "", messages[i], values[i]));
				row.put("detailMessage", tmpMessage != null && tmpMessage.value != null ? tmpMessage.value : "");
				// Only system and business otypes get a name. An agent or business oid missing
				// from the lookup result leaves name as null.
				if ( otype == OTypeDef.system ) {				
					if ( oid != 0 ) {
						row.put("name", agentShortNames.get(oid));
					} else {
						row.put("name", domainName);
					}	
				} else if (otype == OTypeDef.business) {
						row.put("name", bizShortNames.get(oid));
				}				
			}
		}
		return list;
	}
	
	@Override
	public Map<String, Object> getEventText(String serviceName, String message, String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		String detail = message + value;
		if(serviceName != null) {
			int max_length = 30;   
			String serviceSimpleName = serviceName.length() > max_length ? (serviceName.substring(0, max_length-1) + "...") : serviceName;
			detail = detail + " " + serviceSimpleName;			
		}
		map.put("serviceName", serviceName);
		map.put("detail", detail);	
		return map;
	}

	@Override
	public Map<String, Object> getNotifyOptions() {
		return new MngAlarmDaoImpl().get();
	}
	
	@Override
	public void saveNotifyOptions(boolean normalStatus, boolean warningStatus,
			boolean fatalStatus, int normalTimeout, int warningTimeout,
			int fatalTimeout, int maxCount, int maxAge, boolean isPush, boolean isSystemPush,
			int normalSound, int warningSound, int fatalSound) {
		new MngAlarmDaoImpl().save(normalStatus, warningStatus,
				fatalStatus, normalTimeout, warningTimeout, fatalTimeout, maxCount, maxAge, isPush, isSystemPush, normalSound, warningSound, fatalSound);
	}

	@Override
	public void addNotice(long startTime, long endTime, boolean enable, String subject) {
		new MngAlarmDaoImpl().writeNotice(startTime, endTime, enable, subject);
	}
	
	@Override
	public void removeNotice(long key) {
		new MngAlarmDaoImpl().removeNotice(key);
	}
	
	@Override
	public void updateNotice(long key, long startTime, long endTime, boolean enable, String subject) {
		// Removal happens first, so if addNotice fails afterwards the old notice is already gone.
		removeNotice(key);
		addNotice(startTime, endTime, enable, subject);
	}
	
	@Override
	public List<Map<String, Object>> getNoticeList() {
		List<Map<String, Object>> list = new MngAlarmDaoImpl().listNotice();
		List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
		for(int i=0;i<list.size();i++) {
			Map<String, Object> old = list.get(i);
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("startTime", Long.parseLong((String)old.get("startTime")));
			row.put("endTime", Long.parseLong((String)old.get("endTime")));
			row.put("writeTime", Long.parseLong((String)old.get("writeTime")));
			row.put("enable", old.get("enable").equals("1") ? true : false);
			row.put("subject", old.get("subject"));
			newList.add(row);
		}
		Collections.sort(newList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> row1, Map<String, Object> row2) {
				long key1 = (Long)row1.get("endTime"); 
				long key2 = (Long)row2.get("endTime");
				return key1 > key2 ? -1 : key1 < key2 ? 1 : 0;
			}
		});
		return newList;
	}
	
	@Override
	public List<Map<String, Object>> getActiveNoticeList() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list = getNoticeList();
		for(int i=0;i<list.size();i++) {
			Map<String, Object> row = list.get(i);
			boolean enable = (Boolean)row.get("enable");
			long stime = (Long)row.get("startTime");
			long etime = (Long)row.get("endTime");
			long time = new Date().getTime(); 
			if(time >= stime && time <= etime && enable) {
				result.add(row);
			}
		}
		return result;
	}

	@Override
	public String getEventListSnapshotId(short sid) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 510, (byte) 43, new byte[0]);
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		// The fallback id is the current time in milliseconds followed by ":0", used when there is
		// no reply or the reply holds no STRING.
		String now = System.currentTimeMillis() + ":0";
		if (res != null) {
			STRING snapshotId = (STRING) PacketUtil.getDataAsTYPE(res.data);
			return snapshotId != null ? snapshotId.value : now;
		} else {
			return now;
		}
	}
	
}
