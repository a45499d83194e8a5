/*
 * Implements the analysis calls by packing each method's arguments into a request body, sending a
 * CommandRequest with a command code and subcode through DataServerCommandCaller with a timeout
 * argument of 30000, and reshaping the reply. The loaded-class calls send a flat TMAP on code 511.
 * The search and stack-class calls nest their arguments under "paramToAgent" next to the instance
 * "oid", on codes 170 and 130. The user-agent summary calls on code 731 use ViewDataSerializer
 * instead of TMAP bytes, and the second call reads results for the session key the first returned.
 * The class keeps no fields, so calls share no state.
 */
package com.draredor.view.service;

import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.data.viewdata.TimeRangeViewData;
import com.draredor.data.viewdata.UserAgentSummarySearchCondition;
import com.draredor.data.viewdata.UserAgentSummaryViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.util.ColoringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONGS;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TableHelper;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

@Service
public class AnalysisServiceImpl implements AnalysisService {


	@Override
	public TLIST getChildLoadedClassTreeNodes(short sid, int instanceOid, String[] nodes, boolean isProfile) throws DataServerException {

		// The boolean isProfile goes out as "onlyProfilable" and the nodes array as "treePath".
		TMAP param = new TMAP();
		param.put("oid", new INT(instanceOid));
		param.put("onlyProfilable", new BOOL(isProfile));
		param.put("treePath", new STRINGS(nodes));

		CommandRequest commandRequest = new CommandRequest((short) 511, (byte) 1, param.toBytes());
		// This method and getLoadedClassList use callResponsePacket and PacketUtil and return the
		// server's TLIST or TMAP unchanged, while the other calls use DataServerCommandCaller.call
		// with CommandResponseUtil.
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		return PacketUtil.getDataAsTLIST(res);
	}
	@Override
	public TMAP getLoadedClassList(short sid, int instanceOid, String keyword, byte type, int limit, boolean isProfile) throws DataServerException {

		TMAP param = new TMAP();
		param.put("oid", new INT(instanceOid));
		param.put("keyword", new STRING(keyword));
		param.put("countLimit", new INT(limit));
		param.put("searchType", new BYTE(type));
		param.put("onlyProfilable", new BOOL(isProfile));

		CommandRequest commandRequest = new CommandRequest((short) 511, (byte) 3, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		return PacketUtil.getDataAsTMAP(res);
	}

	/**
	 * Returns a map holding "count" and "list" whether or not the server answered; with no
	 * response or no "result" entry they stay 0 and empty. The byte argument is sent as
	 * "searchType" and the keyword as "directoryOrFileName".
	 */
	@Override
	public Map<String, Object> getSerachClassList(short sid, int oid, byte type, String keyword, int limit) throws DataServerException {
		Map<String, Object> result = new HashMap<String, Object>();

		int count = 0;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		TMAP params = new TMAP();
		params.put("searchType", new BYTE(type));
		params.put("directoryOrFileName", new STRING(keyword));
		params.put("countLimit", new INT(limit));

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 0x1B, innerParams.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		if (res != null) {
			TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);

			TMAP tmpResult = (TMAP) tmpData.get("result");
			if (tmpResult != null) {
				// count comes from the reply's own field, not from the length of "limitedList", so
				// the two need not be equal.
				INT tmpCount = (INT) tmpResult.get("count");
				TLIST tmpList = (TLIST) tmpResult.get("limitedList");
				for (int i = 0; i < tmpList.size(); i++) {
					Map<String, Object> row = new HashMap<String, Object>();
					TMAP tmpRow = (TMAP) tmpList.get(i);
					row.put("className", ((STRING) tmpRow.get("className")).value);
					row.put("jarFileName", ((STRING) tmpRow.get("jarFileName")).value);
					row.put("directory", ((STRING) tmpRow.get("directory")).value);
					row.put("lastModified", ((LONG) tmpRow.get("lastModified")).value);
					// Any nonzero byte becomes true: 0 gives false, while 1 or 2 give true.
					row.put("used", ((BYTE) tmpRow.get("used")).value != 0);
					list.add(row);
				}
				count = tmpCount.value;
			}
		}
		result.put("count", count);
		result.put("list", list);

		return result;
	}

	/**
	 * Reports two status bytes beside count and list, and both default to 1, so a null response
	 * yields count 0, an empty list, agentStatus 1 and searchStatus 1.
	 */
	@Override
	public Map<String, Object> getModifiedFileList(short sid, int oid, String keyword, int limit, long stime, long etime) throws DataServerException {
		Map<String, Object> result = new HashMap<String, Object>();


		int count = 0;
		byte agentStatus = 1;
		byte searchStatus = 1;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		TMAP params = new TMAP();
		params.put("directoryName", new STRING(keyword));
		params.put("countLimit", new INT(limit));
		params.put("stime", new LONG(stime));
		params.put("etime", new LONG(etime));

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 0x1C, innerParams.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		if (res != null) {
			TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);

			TMAP tmpResult = (TMAP) tmpData.get("result");
			// agentStatus is read before the "result" check, so it is updated even when the agent
			// sent no result, while searchStatus only changes inside the block below.
			agentStatus = ((BYTE) tmpData.get("simpleAgentCallResultCode")).value;

			if (tmpResult != null) {
				INT tmpCount = (INT) tmpResult.get("count");
				TLIST tmpList = (TLIST) tmpResult.get("limitedList");
				for (int i = 0; i < tmpList.size(); i++) {
					Map<String, Object> row = new HashMap<String, Object>();
					TMAP tmpRow = (TMAP) tmpList.get(i);
					row.put("fileName", ((STRING) tmpRow.get("fileName")).value);
					row.put("directory", ((STRING) tmpRow.get("directory")).value);
					row.put("lastModified", ((LONG) tmpRow.get("lastModified")).value);
					row.put("size", ((LONG) tmpRow.get("size")).value);
					list.add(row);
				}
				count = tmpCount.value;
				searchStatus = ((BYTE) tmpResult.get("searchModifiedFileResultCode")).value;

			}
		}
		result.put("count", count);
		result.put("list", list);
		result.put("agentStatus", agentStatus);
		result.put("searchStatus", searchStatus);

		return result;
	}

	/**
	 * Sends the single class name as a one-element STRINGS under "profile_method_stack_class" on
	 * command 130, subcode 10. Returns the agent's "simpleAgentCallResultCode", or -1 when the
	 * call returned null.
	 */
	@Override
	public byte addReceivedStackClass(short sid, int oid, String clazz) throws DataServerException{

		TMAP params = new TMAP();
		params.put("profile_method_stack_class", new STRINGS(new String[]{clazz}));

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		//130, 10
		CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 10, innerParams.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		if (res != null){
			TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			byte resultCode =  ((BYTE) tmpData.get("simpleAgentCallResultCode")).byteValue();
			return resultCode;
		}else{
			return -1;
		}
	}

	/**
	 * Rows are filled only when the agent's result code is 1 and a "result" table is present;
	 * otherwise the map holds count 0 and an empty list. Unlike the search calls, count here is
	 * the number of rows actually returned.
	 */
	@Override
	public Map<String, Object> getReceivedStackClasses(short sid, int oid) throws DataServerException{

		Map<String, Object> result = new HashMap<String, Object>();

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		TMAP params = new TMAP();

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));
		//paramToAgent {}, oid

		//130, 11
		CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 11, innerParams.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		if (res != null){
			TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);

			BYTE resultCode =  (BYTE) tmpData.get("simpleAgentCallResultCode");

			if(resultCode.value == 1){
				TABLE table = (TABLE) tmpData.get("result");

				if(table != null){
					// TableHelper reads each column by name for a row index. Only "stack" is
					// passed through ColoringUtil.stackColoring, and the other columns are copied
					// as read.
					TableHelper helper = new TableHelper(table);
					int max = helper.size();

					for (int i = 0; i < max; i++) {
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("key", helper.longValue(i, "key"));
						row.put("time", helper.longValue(i, "time"));
						row.put("name", helper.stringValue(i, "name"));
						row.put("stack", ColoringUtil.stackColoring(helper.stringValue(i, "stack")));
						row.put("newStack", helper.stringValue(i, "newStack"));
						row.put("classLoader", helper.stringValue(i, "classLoader"));
						list.add(row);
					}
				}
			}
		}

		result.put("count", list.size());
		result.put("list", list);

		return result;
	}

	/**
	 * Sends one key as a LONG under "keys" on subcode 12, while removeStackClasses uses the same
	 * parameter name with a LONGS array. Returns the result code, or -1 with no response, as
	 * addReceivedStackClass does.
	 */
	@Override
	public byte receiveNewStack(short sid, int oid, long key) throws DataServerException{

		TMAP params = new TMAP();
		params.put("keys", new LONG(key));

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		//130, 12
		CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 12, innerParams.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		if (res != null){
			TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			byte resultCode =  ((BYTE) tmpData.get("simpleAgentCallResultCode")).byteValue();
			return resultCode;
		}else{
			return -1;
		}

	}

	/**
	 * Sends an empty "paramToAgent" map on subcode 15, so the agent receives only the instance
	 * oid. Returns the result code or -1 like the other stack-class calls.
	 */
	@Override
	public byte clearAllNewStack(short sid, int oid) throws DataServerException {

		TMAP params = new TMAP();

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		//130, 15
		CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 15, innerParams.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		if (res != null){
			TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			byte resultCode =  ((BYTE) tmpData.get("simpleAgentCallResultCode")).byteValue();
			return resultCode;
		}else{
			return -1;
		}

	}

	/**
	 * Sends every given key in one LONGS on subcode 13, so several entries go in a single request.
	 * Returns the result code, or -1 with no response.
	 */
	@Override
	public byte removeStackClasses(short sid, int oid, long[] keys) throws DataServerException{

		TMAP params = new TMAP();
		params.put("keys", new LONGS(keys));

		TMAP innerParams = new TMAP();
		innerParams.put("paramToAgent", params);
		innerParams.put("oid", new INT(oid));

		//130, 13
		CommandRequest commandRequest = new CommandRequest((short) 130, (byte) 13, innerParams.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		if (res != null){
			TMAP tmpData = CommandResponseUtil.getDataAsTMAP(res);
			byte resultCode =  ((BYTE) tmpData.get("simpleAgentCallResultCode")).byteValue();
			return resultCode;
		}else{
			return -1;
		}

	}

	/**
	 * Builds a search condition from the time range, filter type and target oids, marshals it with
	 * ViewDataSerializer on command 731, subcode 1, and casts the unmarshalled reply to the String
	 * session key that getUserAgentSummaryBySession takes.
	 */
	@Override
	public String createUserAgentSummarySession(short sid, long stime, long etime, byte filterType,
			int[] targetFilters) throws DataServerException {
		UserAgentSummarySearchCondition param = new UserAgentSummarySearchCondition(
				new TimeRangeViewData(stime, etime), filterType, getArrayToListForOids(targetFilters));
		CommandRequest req = new CommandRequest((short) 731, (byte) 1, ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}

	/**
	 * Asks for the rows held under a session key on subcode 2. The reply's hasNext and progress
	 * are copied through unchanged beside the converted list, leaving the caller to act on them.
	 */
	@Override
	public Map<String, Object> getUserAgentSummaryBySession(short sid, String sessionKey) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 731, (byte) 2, ViewDataSerializer.marshall(sessionKey));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		PartialResponseBySession<List<UserAgentSummaryViewData>> data = (PartialResponseBySession<List<UserAgentSummaryViewData>>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(res));

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", convertToMapForUserAgentData(data.partialData));

		return result;
	}

	/**
	 * Boxes each oid in order, so {3, 7} becomes [3, 7]. An empty array gives an empty list, and a
	 * null array throws NullPointerException in the for-each loop.
	 */
	private List<Integer> getArrayToListForOids(int[] oids) {
		List<Integer> oidList = new ArrayList<Integer>();
		for (int oid : oids) {
			oidList.add(oid);
		}
		return oidList;
	}

	/**
	 * Flattens each summary into a map in which "deviceVersion" is always an empty string. "hit"
	 * and "responseTime" are the stored statistics sums, so hitSum 4 and responseTimeSum 800 give
	 * hit 4 and responseTime 800, with no averaging.
	 */
	private List<Map<String, Object>> convertToMapForUserAgentData(List<UserAgentSummaryViewData> list) {
		List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		for (UserAgentSummaryViewData data : list) {
			map = new HashMap<String, Object>();
			map.put("hash", data.userAgentHash);
			map.put("device", data.device);
			map.put("deviceVersion", "");
			map.put("os", data.os);
			map.put("osVersion", data.osVersion);
			map.put("browser", data.browser);
			map.put("browserVersion", data.browserVersion);
			map.put("hit", data.statistics.hitSum);
			map.put("responseTime", data.statistics.responseTimeSum);
			temp.add(map);
		}

		return temp;
	}
	
}
