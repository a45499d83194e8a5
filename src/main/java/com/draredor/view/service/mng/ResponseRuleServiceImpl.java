/*
 * Manages response rules on a data server through DataServerCommandCaller. The rule table and its
 * config use command 623 with TMAP payloads and DeprecatedResponsePacket replies. PLC settings and
 * repetitive-call settings use command 630, and the blocked-IP query uses command 738; for these,
 * payloads and replies pass through ViewDataSerializer. Results are flattened into lists of
 * string-keyed maps. getPlcData and getPriorityGroups turn form-style parallel arrays into
 * PLCSettingItemViewData, and getRepetitiveCallSettings joins the server's settings with the agent
 * list from AgentService.
 */
package com.draredor.view.service.mng;

import com.draredor.data.viewdata.PLCGroupSettingViewData;
import com.draredor.data.viewdata.PLCSettingItemViewData;
import com.draredor.data.viewdata.PLCSettingUpdateViewData;
import com.draredor.data.viewdata.RepetitiveCallObservationSettingViewData;
import com.draredor.data.viewdata.RepetitiveCallSummaryViewData;
import com.draredor.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.domain.ResponseRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.NULL;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResponseRuleServiceImpl implements ResponseRuleService {

	/**
	 * Injected by Spring; only getRepetitiveCallSettings uses it, to get the agent list it
	 * filters.
	 */
	@Autowired
	AgentService agentService;
	
	@Override
	public TABLE list(short sid) throws DataServerException {
		// Unlike the empty-array bodies used elsewhere, this payload is a serialized NULL value.
		CommandRequest commandRequest = new CommandRequest((short) 623, (byte) 11, new NULL().toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		return PacketUtil.getDataAsTABLE(res);
	}

	@Override
	public void saveConfig(short sid, int bad_response_service, int bad_response_sql, int bad_response_txcall) throws DataServerException {
		// The three thresholds go as INT entries under their parameter names. The reply is
		// discarded, so a DataServerException is the sole failure signal.
		TMAP param = new TMAP();
		param.put("bad_response_service", new INT(bad_response_service));
		param.put("bad_response_sql", new INT(bad_response_sql));
		param.put("bad_response_txcall", new INT(bad_response_txcall));
		CommandRequest commandRequest = new CommandRequest((short) 623, (byte) 14, param.toBytes());
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
	}

	@Override
	public boolean remove(short sid, long rowid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("rowid", new LONG(rowid));
		CommandRequest commandRequest = new CommandRequest((short) 623, (byte) 13, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		// Success means only that a reply packet came back; its contents are not examined.
		return res != null;
	}

	@Override
	public boolean save(short sid, ResponseRule responseRule) throws DataServerException {
		// The rule is sent as the TMAP built by ResponseRule.toMap, and success is judged as in
		// remove.
		CommandRequest commandRequest = new CommandRequest((short) 623, (byte) 12, responseRule.toMap().toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		return res != null;
	}

	@Override
	public List<Map<String, Object>> getPlcListV2(short sid) throws DataServerException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Fetches every PLC setting at once, with a serialized null as the request body. The reply
		// unmarshalls to a map from sequence number to setting.
		CommandRequest req = new CommandRequest((short) 630, (byte) 98, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		@SuppressWarnings("unchecked")
		Map<Integer, PLCSettingItemViewData> map = (Map<Integer, PLCSettingItemViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		// Each row carries the setting's fields plus highCount and lowCount, the sizes of its
		// group lists; the groups themselves are read through getPlcGroupV2. Row order follows the
		// returned map's key iteration.
		Iterator<Integer> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			int key = iter.next();
			PLCSettingItemViewData data = map.get(key);
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("seq", key);
			row.put("oids", data.instanceOids.toArray());
			row.put("activeLimit", data.baseActiveServiceNumber);
			row.put("rejectType", data.rejectActionType);
			row.put("rejectUrl", data.rejectRedirectionUrl);
			row.put("rejectMessage", data.rejectTextMessage);
			row.put("highCount", data.highPriorityGroups.size());
			row.put("lowCount", data.lowPriorityGroups.size());
			list.add(row);
		}
		return list;
	}

	@Override
	public Map<String, List<Map<String, Object>>> getPlcGroupV2(short sid, int seq) throws DataServerException {
		Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();
		List<Map<String, Object>> highList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lowList = new ArrayList<Map<String, Object>>();
		// Fetches the whole settings map again, with the same request as getPlcListV2, and picks
		// the entry whose key equals seq.
		CommandRequest req = new CommandRequest((short) 630, (byte) 98, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		@SuppressWarnings("unchecked")
		Map<Integer, PLCSettingItemViewData> map = (Map<Integer, PLCSettingItemViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		Iterator<Integer> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			int key = iter.next();
			PLCSettingItemViewData data = map.get(key);
			// When no key matches, both lists stay empty. The result always holds "high" and "low"
			// keys, so callers need no null check.
			if (key == seq) {
				for (int i = 0; i < data.highPriorityGroups.size(); i++) {
					PLCGroupSettingViewData group = data.highPriorityGroups.get(i);
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("activeLimit", group.activeServiceNumber);
					row.put("patterns", group.patterns.toArray());
					highList.add(row);
				}
				for (int i = 0; i < data.lowPriorityGroups.size(); i++) {
					PLCGroupSettingViewData group = data.lowPriorityGroups.get(i);
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("activeLimit", group.activeServiceNumber);
					row.put("patterns", group.patterns.toArray());
					lowList.add(row);
				}
				// Keys in a map are unique, so the first match is the only one.
				break;
			}
		}
		result.put("high", highList);
		result.put("low", lowList);
		return result;
	}
	
	@Override
	public boolean addPlcDataV2(short sid, int[] oids, int activeLimit, byte rejectType, String rejectMessage, String rejectUrl, int[] highActiveLimit, String[] highPatterns, int[] lowActiveLimit, String[] lowPatterns) throws DataServerException {
		// The reply unmarshalls to a Boolean, which is unboxed as the result.
		PLCSettingItemViewData param = getPlcData(oids, activeLimit, rejectType, rejectMessage, rejectUrl, highActiveLimit, highPatterns, lowActiveLimit, lowPatterns);
		CommandRequest req = new CommandRequest((short) 630, (byte) 99, ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		return (Boolean) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}

	@Override
	public boolean updatePlcDataV2(short sid, int[] oids, int seq, int activeLimit, byte rejectType, String rejectMessage, String rejectUrl, int[] highActiveLimit, String[] highPatterns, int[] lowActiveLimit, String[] lowPatterns) throws DataServerException {
		PLCSettingItemViewData data = getPlcData(oids, activeLimit, rejectType, rejectMessage, rejectUrl, highActiveLimit, highPatterns, lowActiveLimit, lowPatterns);
		// The update reuses getPlcData for the new content and pairs it with seq to name the
		// setting it replaces.
		PLCSettingUpdateViewData param = new PLCSettingUpdateViewData(seq, data);
		CommandRequest req = new CommandRequest((short) 630, (byte) 100, ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		return (Boolean) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}

	@Override
	public boolean removePlcDataV2(short sid, int seq) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) 101, ViewDataSerializer.marshall(new Integer(seq)));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		// The reply is unmarshalled but not inspected, so the method returns true whenever the
		// call and the unmarshalling finish without an exception.
		ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		return true;
	}
	
	/**
	 * Builds the value object that addPlcDataV2 and updatePlcDataV2 send. The loop over each limit
	 * array drives the pairing, so the matching pattern array must be at least as long. Example:
	 * highActiveLimit {10, 5} with highPatterns {"/a|/b", "/c"} gives groups (10, [/a, /b]) and
	 * (5, [/c]). oids must be non-null; a null high or low array just leaves that group list
	 * empty.
	 */
	public PLCSettingItemViewData getPlcData(int[] oids, int activeLimit, byte rejectType, String rejectMessage, String rejectUrl, int[] highActiveLimit, String[] highPatterns, int[] lowActiveLimit, String[] lowPatterns) throws DataServerException {
		List<Integer> oidList = new ArrayList<Integer>();
		List<PLCGroupSettingViewData> highPriorityGroups = new ArrayList<PLCGroupSettingViewData>();
		List<PLCGroupSettingViewData> lowPriorityGroups = new ArrayList<PLCGroupSettingViewData>();
		
		for (int i = 0; i < oids.length; i++) {
			oidList.add(oids[i]);
		}
		if (highActiveLimit != null && highPatterns != null) {
			for (int i = 0; i < highActiveLimit.length; i++) {
				highPriorityGroups.add(getPriorityGroups(highActiveLimit[i], highPatterns[i]));
			}
		}
		if (lowActiveLimit != null && lowPatterns != null) {
			for (int i = 0; i < lowActiveLimit.length; i++) {
				lowPriorityGroups.add(getPriorityGroups(lowActiveLimit[i], lowPatterns[i]));
			}
		}
		return new PLCSettingItemViewData(oidList, activeLimit, rejectType, rejectMessage, rejectUrl, highPriorityGroups, lowPriorityGroups);
	}
	
	/**
	 * Splits the pattern on a literal '|', escaped because split takes a regex. String.split drops
	 * trailing empty pieces but keeps inner ones: "/a||/b|" gives [/a, , /b], and an empty string
	 * gives a single empty pattern.
	 */
	private PLCGroupSettingViewData getPriorityGroups(int activeLimit, String pattern) {
		List<String> patternList = new ArrayList<String>();
		String[] patterns = pattern.split("\\|");
		for (int j = 0; j < patterns.length; j++) {
			patternList.add(patterns[j]);
		}
		return new PLCGroupSettingViewData(activeLimit, patternList);
	} 

	@Override
	public List<Map<String, Object>> getRepetitiveCallSettings(short sid) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// Result order follows this agent list.
		List<Map<String, Object>> agentList = agentService.getOrderedAgentList(sid, (short) 50);
		// Fetches every repetitive-call setting in one call. The reply unmarshalls to a list,
		// which is matched to agents below by instanceOid.
		CommandRequest req = new CommandRequest((short) 630, (byte) 1, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		List<RepetitiveCallObservationSettingViewData> list = (List<RepetitiveCallObservationSettingViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		for (int i = 0; i < agentList.size(); i++) {
			Map<String, Object> row = agentList.get(i);
			int targetOid = (Integer) row.get("oid");
			// The matching rows are the agent list's own maps, so the setting fields are added to
			// them in place. Agents with no setting are left out, and a row is added once for each
			// setting that shares its oid.
			for (RepetitiveCallObservationSettingViewData data : list) {
				if (targetOid == data.instanceOid) {
					row.put("measureTime", data.measureSecondTimeRange);
					row.put("callCount", data.callCount);
					row.put("rejectType", data.rejectType);
					row.put("rejectMessage", data.rejectMessage);
					row.put("rejectUrl", data.rejectRedirectUrl);
					row.put("allowIpAddresses", data.allowingIpAddresses);
					row.put("blockIpAddresses", data.blockingIpAddresses);
					result.add(row);
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean saveRepetitiveCallSetting(short sid, int oid, int measureTime, int callCount, byte rejectType, String rejectMessage, String rejectRedirectUrl, String[] allowingIpAddresses, String[] blockingIpAddresses) throws DataServerException {
		
		// Arrays.asList wraps the arrays without copying and throws NullPointerException on a null
		// array, so both IP arrays must be given, even if empty.
		RepetitiveCallObservationSettingViewData params = new RepetitiveCallObservationSettingViewData(oid, measureTime, callCount, rejectType, rejectMessage, rejectRedirectUrl, Arrays.asList(allowingIpAddresses), Arrays.asList(blockingIpAddresses));
		CommandRequest req = new CommandRequest((short) 630, (byte) 3, ViewDataSerializer.marshall(params));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		// Success means a non-null reply body; the body itself is not unmarshalled.
		return res.nullableBody != null;
	}
	
	@Override
	public boolean removeRepetitiveCallSetting(short sid, int oid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) 4, ViewDataSerializer.marshall(new Integer(oid)));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		return res.nullableBody != null;
	}

	@Override
	public List<Map<String, Object>> getBlockedIpList(short sid, int oid) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// Command 738 takes the instance oid. The reply unmarshalls to a list of results, each
		// wrapping a list of blocked-IP summaries.
		CommandRequest req = new CommandRequest((short) 738, (byte) 1, ViewDataSerializer.marshall(new Integer(oid)));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
		List<ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>>> list = (List<ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		// The nested lists are flattened into one row per summary, in reply order. text holds the
		// summary's toString form alongside its raw fields.
		for (ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>> data : list) {
			List<RepetitiveCallSummaryViewData> ipInfoList = data.serializableViewData;
			for (RepetitiveCallSummaryViewData ipInfo : ipInfoList) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("ip", ipInfo.ip);
				row.put("time", ipInfo.createdTimeMillis);
				row.put("type", ipInfo.type);
				row.put("text", ipInfo.toString());
				result.add(row);
			}
		}
		return result;
	}
}
