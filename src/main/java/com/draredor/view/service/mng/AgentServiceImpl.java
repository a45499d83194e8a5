/*
 * Queries and manages the agents and hosts of one data server, picked by sid. Each method builds a
 * CommandRequest whose payload is a ViewDataSerializer-marshalled object, a TMAP, a NULL value or
 * an empty array. It sends the request through DataServerCommandCaller, waiting 30000 or 60000 ms,
 * and turns the TABLE, TMAP or TYPE reply into Agent objects or maps. Most Agent lists pass
 * through getList, which builds Agent rows from getAllList's table; host or instance tests from
 * SystemOidUtil and an optional permission list then filter those rows. Display order comes from
 * domainService.getInstanceOrders, and name maps hold the server's own label under key 0.
 */
package com.draredor.view.service.mng;

import com.draredor.data.viewdata.ApplyPendingAdvancedAgentOptionsRequest;
import com.draredor.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.domain.Agent;
import com.draredor.view.domain.DataServer;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.TYPECommandCaller;
import com.draredor.view.service.ViewDataResponseFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import jennifer.core.OID;
import jennifer.core.SystemOidUtil;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.NULL;
import jennifer.lang.NUMBER;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TINY_STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.TableHelper;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.util.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AgentServiceImpl implements AgentService {

	/**
	 * Supplies the per-server instance display orders and the DataServer record whose short name
	 * labels key 0 in the name maps.
	 */
	@Autowired
	DomainService domainService;
	/**
	 * Checks whether the agent has pending options
	 *
	 * Status Values: false, true
	 * @param sid
	 * @param oid
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return boolean
	 */
	@Override
	public boolean isPendingAgentOptions(short sid, int oid) throws DataServerException {
		// The oid goes out as a boxed Integer marshalled by ViewDataSerializer, so the reply is
		// decoded with unmarshall instead of PacketUtil.
		CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 30,
				ViewDataSerializer.marshall(new Integer(oid)));

		// Waits up to 30000 ms for the reply.
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		List<ViewDataInputViewDataOutputAgentCallProcessorResult> response = (List<ViewDataInputViewDataOutputAgentCallProcessorResult>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(res));

		// An empty result list reads as no pending options; otherwise only the first element is
		// used, and its payload must be a Boolean or the cast throws ClassCastException.
		if (response.size() == 0) {
			return false;
		} else {
			ViewDataInputViewDataOutputAgentCallProcessorResult status = response.get(0);
			return (Boolean) status.serializableViewData;
		}
	}

	/**
	 * To apply an agent's pending options
	 * 
	 * @param sid
	 * @param oid
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return boolean
	 */
	@Override
	public boolean applyPendingAgentOptions(short sid, int oid) throws DataServerException {

		// The oid is wrapped together with Collections.EMPTY_LIST, so no further entries go with
		// the request.
		ApplyPendingAdvancedAgentOptionsRequest req = new ApplyPendingAdvancedAgentOptionsRequest(new Integer(oid),
				Collections.EMPTY_LIST);

		CommandRequest commandRequest = new CommandRequest((short) 105, (byte) 10,
				ViewDataSerializer.marshall(req));

		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		List<ViewDataInputViewDataOutputAgentCallProcessorResult> response = (List<ViewDataInputViewDataOutputAgentCallProcessorResult>) ViewDataSerializer
				.unmarshall(CommandResponseUtil.getDataAsBytes(res));

		// Decoded as in isPendingAgentOptions: an empty reply gives false, else the first result's
		// Boolean payload is returned.
		if (response.size() == 0) {
			return false;
		} else {
			ViewDataInputViewDataOutputAgentCallProcessorResult status = response.get(0);
			return (Boolean) status.serializableViewData;
		}
	}

	/**
	 * 세션 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, serialNumber => INT, startTime => LONG)}
	 *
	 * @param sid
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link TABLE}
	 */
	@Override
	public TABLE getSessionList(short sid) throws DataServerException {
		// The body is the serialized NULL value, so the command carries no parameters;
		// callResponsePacket returns a DeprecatedResponsePacket that PacketUtil turns into a
		// TABLE.
		CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 20, new NULL().toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * agent 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, shortName => STRING)}
	 *
	 * @param sid
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link TABLE}
	 */
	@Override
	public TABLE getAllList(short sid) throws DataServerException {
		// getList, getOrderedAgentList and getOrderedSessionList all read this table; getList
		// relies on its columns oid, shortName, longName, status, license_status, ip, languageType
		// and connectedVersion.
		CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 30, new NULL().toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return PacketUtil.getDataAsTABLE(res);
	}

	@Override
	public TABLE getAllInstanceList(short sid) throws DataServerException {
		// Sends the same command pair and body as getAllList.
		CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 30, new NULL().toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return PacketUtil.getDataAsTABLE(res);
	}

	@Override
	public TABLE[] getAllInstanceList(short[] sids) throws DataServerException {
		// A null array gives null. Otherwise each slot is filled in turn, and a server that throws
		// DataServerException is logged and leaves its slot null, so the result keeps the input
		// length.
		if (sids != null) {
			TABLE[] table = new TABLE[sids.length];
			int max = sids.length;
			for (int i = 0; i < max; i++) {
				try {
					table[i] = getAllInstanceList(sids[i]);
				} catch(DataServerException e) {
					LogUtil.warn(e);
				}
			}
			return table;
		}
		return null;
	}

	/**
	 * 호스트 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, shortName => STRING)}
	 *
	 * @param sid
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link Agent}
	 */
	@Override
	public List<Agent> findHost(short sid) throws DataServerException {

		// Keeps only entries whose OID SystemOidUtil accepts as a host, taken from the full list
		// that getList builds.
		List<Agent> hostList = new ArrayList<Agent>();
		List<Agent> list = getList(sid);
		// 호스트 oid 를 가진 경우 추가
		for (Iterator<Agent> iter = list.iterator(); iter.hasNext(); ) {
			Agent agent = iter.next();
			if (SystemOidUtil.isHostOid(agent.getOidObj())) {
				hostList.add(agent);
			}
		}

		// Orders hosts by shortName; getList puts the OID text in place of an empty name, so
		// unnamed hosts sort by that text.
		Collections.sort(hostList, new Comparator<Agent>() {
			@Override
			public int compare(Agent row1, Agent row2) {
				return row1.getShortName().compareTo(row2.getShortName());
			}
		});

		return hostList;
	}

	/**
	 * agent 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, shortName => STRING)}
	 *
	 * @param sid
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link Agent}
	 */
	@Override
	public List<Agent> findAgent(short sid) throws DataServerException {

		// Keeps instance OIDs only and does no further sort, so the list keeps the oid order that
		// getList sets.
		List<Agent> agentList = new ArrayList<Agent>();
		List<Agent> list = getList(sid);
		// 에이전트 oid 를 가진 경우 추가
		for (Iterator<Agent> iter = list.iterator(); iter.hasNext(); ) {
			Agent agent = iter.next();
			if (SystemOidUtil.isInstanceOid(agent.getOidObj())) {
				agentList.add(agent);
			}
		}

		return agentList;
	}

	@Override
	public Agent findAgent(short sid, int agent) throws DataServerException {
		// Linear search over a freshly fetched instance list, so each call is one server round
		// trip; returns null when no instance has the oid, including when that oid is a host's.
		List<Agent> agentList =  findAgent(sid);
		for (Iterator<Agent> iter = agentList.iterator(); iter.hasNext(); ) {
			Agent agentObj = iter.next();
			if (agentObj.getOid() == agent) {
				return agentObj;
			}
		}
		return null;
	}

	/**
	 * agent, host 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, shortName => STRING)}
	 *
	 * @param sid
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link Agent}
	 */
	private List<Agent> getList(short sid) throws DataServerException {
		// Builds new Agent objects from getAllList's table on every call; a null table gives an
		// empty list, not null.
		TABLE table = getAllList(sid);
		List<Agent> list = new ArrayList<Agent>();
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			// Sorts the TABLE in place by its oid column before reading rows, which fixes the
			// order of the returned list.
			table.sort(new int[] { helper.getColumnIndex("oid") });
			for (int i = 0; i < helper.size(); i++) {
				int oid = helper.intValue(i, "oid");
				String name = helper.stringValue(i, "shortName");
				Agent row = new Agent(new OID(oid));
				// StringUtils.isNone decides whether the name counts as missing; for example, oid
				// 5 with no name gets the text of new OID(5) as its short name.
				if (!StringUtils.isNone(name)) {
					row.setShortName(helper.get(i, "shortName").getStringValue());
				} else {
					// 이름 정보가 없는 경우 oid로
					row.setShortName(new OID(oid).toString());
				}
				// The remaining columns are copied as they are, and each row starts with selected
				// set to false.
				row.setLongName(helper.stringValue(i, "longName"));
				row.setStatus(helper.byteValue(i, "status"));
				row.setLicenseStatus(helper.byteValue(i, "license_status"));
				row.setSelected(false);
				row.setIp(helper.stringValue(i, "ip"));
				row.setLanguageType(helper.byteValue(i, "languageType"));
				row.setConnectedVersion(helper.stringValue(i, "connectedVersion"));
				list.add(row);
			}
		}

		return list;
	}

	/**
	 * 에이전트 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, instance => (oid => INT, name => STRING)}
	 *
	 *
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link Agent}
	 */

	@Override
	public List<Agent> getOnlyAgentList(short sid) throws DataServerException {
		// Same as findAgent(sid): instance OIDs only, with no permission filtering.
		return findAgent(sid);
	}

	@Override
	public Map<Integer, Agent> getAgentsMap(short sid) throws DataServerException {
		// Keyed by oid; if two agents shared an oid, the later one would replace the earlier.
		Map<Integer, Agent> map = new HashMap<Integer, Agent>();
		List<Agent> list = findAgent(sid);
		for (Agent agent : list) {
			map.put(agent.getOid(), agent);
		}
		return map;
	}

	@Override
	public List<Agent> getOnlyAgentList(short sid, List<Integer> accessibleAgents) throws DataServerException {
		List<Agent> agentList = new ArrayList<Agent>();
		List<Agent> list = getList(sid);
		for (Iterator<Agent> iter = list.iterator(); iter.hasNext(); ) {
			Agent agent = iter.next();
			// permission check
			if (accessibleAgents.size() > 0) {
				if (!accessibleAgents.contains(agent.getOidObj().getOid())) {
					continue;
				}
			}
			// 인스턴스 oid 를 가진 경우만 추가
			if (SystemOidUtil.isInstanceOid(agent.getOidObj())) {
				agentList.add(agent);
			}
		}

		return agentList;
	}

	@Override
	public ViewDataResponseFuture<TABLE> getWorkList(short sid) throws DataServerException {
		// Returns a future instead of a table; the request matches getAllList's but goes through
		// TYPECommandCaller.sendNGetType.
		return TYPECommandCaller.sendNGetType(sid, (short) 110, (byte) 30, new NULL().toBytes());
	}

	@Override
	public TABLE[] getWorkList(short[] sids) throws DataServerException, ExecutionException, InterruptedException {
		// Unlike getAllInstanceList(short[]), each future is awaited in turn and any exception
		// from getWorkList or get() propagates, so one failing server ends the whole call.
		if (sids != null) {
			TABLE[] table = new TABLE[sids.length];
			int max = sids.length;
			for (int i = 0; i < max; i++) {
				table[i] = getWorkList(sids[i]).get();
			}
			return table;
		}
		return null;
	}

	@Override
	public boolean modifyName(short sid, int agentId, String shortName, String longName) throws DataServerException {
		// Both names are sent as TINY_STRING values; success needs a non-null response whose
		// isOK() is true.
		TMAP tmap = new TMAP();
		tmap.put("agent", new INT(agentId));
		tmap.put("shortName", new TINY_STRING(shortName));
		tmap.put("longName", new TINY_STRING(longName));
		CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 10, tmap.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return (res != null) && res.isOK();
	}

	/**
	 * 기간 내 에이전트 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, shortName => STRING)}
	 *
	 *
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link Agent}
	 */

	@Override
	public List<Agent> findPeriodAgentList(short sid, long startTime, long endTime, List<Integer> accessibleAgents)
			throws DataServerException {
		// 하루치를 조회하는 경우 양 끝을 1ms씩 넓힌다
		if (endTime - startTime == 86400000) {
			// For example, start 1000 and end 86401000 are sent as 999 and 86401001; any other
			// span is sent unchanged.
			startTime -= 1;
			endTime += 1;
		}

		TMAP tmap = new TMAP();
		tmap.put("startTime", new LONG(startTime));
		tmap.put("endTime", new LONG(endTime));
		CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 51, tmap.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		TABLE table = PacketUtil.getDataAsTABLE(res);
		List<Agent> list = new ArrayList<Agent>();
		if (table != null) {
			// Orders are fetched only when the table is non-null; oids missing from the map get
			// order 0, so they sort ahead of entries with a positive order.
			Map<Integer, Short> orders = domainService.getInstanceOrders(sid);

			TableHelper helper = new TableHelper(table);
			for (int i = 0; i < helper.size(); i++) {
				int oid = helper.intValue(i, "oid");
				Agent agent = new Agent(new OID(oid));
				agent.setShortName(helper.stringValue(i, "shortName"));
				agent.setLongName(helper.stringValue(i, "longName"));
				agent.setStatus(helper.byteValue(i, "status"));

				if (orders.containsKey(oid)) {
					agent.setOrder(orders.get(oid).shortValue());
				} else {
					agent.setOrder((short) 0);
				}

				// permission check
				if (accessibleAgents.size() > 0) {
					if (!accessibleAgents.contains(agent.getOidObj().getOid())) {
						continue;
					}
				}
				// 인스턴스 oid 를 가진 경우만 추가
				if (SystemOidUtil.isInstanceOid(agent.getOidObj())) {
					list.add(agent);
				}
			}
		}
		// Sorts by order, ascending; Collections.sort is stable, so agents with equal order keep
		// the table's row order, and key1-key2 cannot overflow because both shorts widen to int.
		Collections.sort(list, new Comparator<Agent>() {
			@Override
			public int compare(Agent o1, Agent o2) {
				Short key1 = o1.getOrder(), key2 = o2.getOrder();
				return key1-key2;
			}
		});

		return list;
	}

	/**
	 * 호스트 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, shortName => STRING)}
	 *
	 *
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link Agent}
	 */

	@Override
	public List<Agent> getOnlyHostList(short sid, List<Integer> accessibleHosts) throws DataServerException {
		// Same permission-then-type filtering as getOnlyAgentList, but for host OIDs; the result
		// keeps getList's oid order, whereas findHost sorts by name.
		List<Agent> hostList = new ArrayList<Agent>();
		List<Agent> list = getList(sid);
		for (Iterator<Agent> iter = list.iterator(); iter.hasNext(); ) {
			Agent agent = iter.next();
			// permission check
			if (accessibleHosts.size() > 0) {
				if (!accessibleHosts.contains(agent.getOidObj().getOid())) {
					continue;
				}
			}
			// 호스트 oid 를 가진 경우만 추가
			if (SystemOidUtil.isHostOid(agent.getOidObj())) {
				hostList.add(agent);
			}
		}

		return hostList;
	}

	/**
	 * 기간 내 호스트 목록 요청
	 *
	 * <Data Packet Format>
	 * [참조예시] {count => INT, record => (oid => INT, shortName => STRING)}
	 *
	 *
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return {@link Agent}
	 */

	@Override
	public List<Agent> findPeriodHostList(short sid, String startTime, String endTime, List<Integer> accessibleHosts) throws DataServerException {
		TMAP tmap = new TMAP();
		// The times arrive as decimal strings and are parsed here, so a non-numeric string throws
		// NumberFormatException before any request is sent; no one-day widening is done, unlike in
		// findPeriodAgentList.
		tmap.put("startTime", new LONG(Long.parseLong(startTime)));
		tmap.put("endTime", new LONG(Long.parseLong(endTime)));
		CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 51, tmap.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		TABLE table = PacketUtil.getDataAsTABLE(res);
		List<Agent> list = new ArrayList<Agent>();
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			// This oid sort sets the row order before the name sort below.
			table.sort(new int[] { helper.getColumnIndex("oid") });

			for (int i = 0; i < helper.size(); i++) {
				int oid = helper.intValue(i, "oid");
				Agent agent = new Agent(new OID(oid));
				agent.setShortName(helper.stringValue(i, "shortName"));
				agent.setLongName(helper.stringValue(i, "longName"));

				// permission check
				if (accessibleHosts.size() > 0) {
					if (!accessibleHosts.contains(agent.getOidObj().getOid())) {
						continue;
					}
				}
				// 호스트 oid 를 가진 경우만 추가
				if (SystemOidUtil.isHostOid(agent.getOidObj())) {
					list.add(agent);
				}
			}
		}

		// Final order is by shortName; because the sort is stable, hosts with equal names stay in
		// the oid order set earlier.
		Collections.sort(list, new Comparator<Agent>() {
			@Override
			public int compare(Agent row1, Agent row2) {
				return row1.getShortName().compareTo(row2.getShortName());
			}
		});

		return list;
	}
	
	/**
	 * Drops 0 and any value equal to sid, keeping the rest in order; for example, sid 3 with keys
	 * {0, 3, 7, 3, 9} becomes {7, 9}. Filtered values are collected first because the final array
	 * length is known only afterwards.
	 */
	private INTS deleteZeroINTS(short sid, INTS keys) {
		int len = keys.length();
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i=0; i<len ; i++) {
			int value = keys.get(i);
			if ((value != 0) && (value != sid)) {
				list.add(value);
			}
		}
		int[] t = new int[list.size()];
		int leng = t.length;
		for (int i=0; i<leng; i++) {
			t[i] =  list.get(i);
		}
		return new INTS (t);
	}
	
	/**
	 * 인스턴스 oid에 대한 shortName(별칭)을 조회
	 *
	 * <Data Packet Format>
	 * [참조예시] (
	 *               keys => INTS
	 *            )
	 *
	 *
	 * @key shortName을 알고자 하는 에이전트 oid
	 * @type INTS
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return Map key - oid, value - shortName
	 */

	@Override
	public Map<Integer, String> getShortNames(short sid, INTS keys) throws DataServerException {
		Map<Integer, String> map = new HashMap<Integer, String>();
		// 00. oid에서 0이나 자기자신이면 별도 작업 때문에 배열에서 삭제
		keys = deleteZeroINTS(sid, keys);
		// 1. shortName 구하기
		if (keys.length() > 0) {
			// The request is skipped when every key was 0 or sid, and then only the key-0 entry
			// below is returned.
			TMAP param = new TMAP();
			param.put("keys", keys);
            CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 52, param.toBytes());
 
			DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

			// The reply is cast to a TYPE_MAP keyed by INT; keys missing from it are left out of
			// the result, and an empty name is replaced by the OID text.
			TYPE_MAP m = (TYPE_MAP) (Object) PacketUtil.getDataAsTYPE(res);
			for (int i = 0; i < keys.length(); i++) {
				TYPE value = m.get(new INT(keys.get(i)));
				if (value != null) {
					map.put(keys.get(i), "".equals(value.getStringValue()) ? new OID(keys.get(i)).toString() : value.getStringValue());
				}
			}
		}
		// 3. 서버의 경우, shortName 지정
		DataServer ds = domainService.get(sid);
		// Key 0 is set in every case: to the DataServer short name if domainService knows sid,
		// else to sid as decimal text. Since sid itself was removed from the keys, no oid equal to
		// sid gets its own entry.
		if(ds != null) {
			map.put(new Integer(0), ds.getShortName());
		} else {
			map.put(new Integer(0), sid+"");
		}
		return map;
	}
	
	@Override
	public Map<Integer, String> getShortNamesAll(short sid)   throws DataServerException , ExecutionException, InterruptedException{
		Map<Integer, String> result = new HashMap<Integer, String>();
		// Blocks on the getWorkList future; names are stored exactly as the table holds them, with
		// no OID fallback for empty names, unlike getShortNames.
		TableHelper helper = new TableHelper(getWorkList(sid).get());
		if (helper != null) {
			for (int j = 0; j < helper.size(); j++) {
				int agent = helper.intValue(j, "oid");
				String name = helper.stringValue(j, "shortName");
				result.put(new Integer(agent), name);
			}
		}
		// 3. 서버의 경우, shortName 지정
		DataServer ds = domainService.get(sid);
		// Same key-0 rule as getShortNames: the server's short name, or sid as text when
		// domainService has no record.
		if(ds != null) {
			result.put(new Integer(0), ds.getShortName());
		} else {
			result.put(new Integer(0), sid+"");
		}
		return result;
	}

	/**
	 * 인스턴스 oid에 대한 longName(애플리케이션 명)을 조회
	 *
	 * <Data Packet Format>
	 * [참조예시] (
	 *               keys => INTS
	 *            )
	 *
	 *
	 * @key longName을 알고자 하는 에이전트 oid
	 * @type INTS
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return Map key - oid, value - longName
	 */

	@Override
	public Map<Integer, String> getLongNames(short sid, INTS keys) throws DataServerException {
		// Unlike getShortNames, the keys are sent unfiltered and no key-0 entry is added; oids
		// missing from the reply are left out.
		Map<Integer, String> map = new HashMap<Integer, String>();
		TMAP param = new TMAP();
		param.put("keys", keys);
        CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 54, param.toBytes());

		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		TYPE_MAP m = (TYPE_MAP) (Object) PacketUtil.getDataAsTYPE(res);
		for (int i = 0; i < keys.length(); i++) {
			TYPE value = m.get(new INT(keys.get(i)));
			if (value != null) {
				map.put(keys.get(i), value.getStringValue());
			}
		}
        return map;
	}

	@Override
	public int getNumOfHost(short sid) {
		// Returns the constant 1 without contacting the server.
		return 1;
	}

	@Override
	public int getNumOfInst(short sid) throws DataServerException {
        // The body is an empty byte array; a null decoded value gives 0, and any other value must
        // be a NUMBER for the cast.
        CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 61, new byte[0]);
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		NUMBER value = (NUMBER) PacketUtil.getDataAsTYPE(res);

		return value == null ? 0 : value.intValue();
	}

	/**
	 * 에이전트 삭제
	 *
	 * <Data Packet Format>
	 * [참조예시] (agent => INT)
	 *
	 *
	 * @param sid
	 * @param agent
	 * @exception com.draredor.view.core.nio.DataServerException
	 * @return 성공 여부
	 */

	@Override
	public boolean remove(short sid, int agent) throws DataServerException {
		TMAP tmap = new TMAP();
		tmap.put("agent", new INT(agent));
		// Success means a non-null response whose isOK() is true.
		CommandRequest commandRequest = new CommandRequest((short) 110, (byte) 63, tmap.toBytes());

		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		return (res != null) && res.isOK();
	}

	@Override
	public List<Map<String, Object>> getAgentUpgradeList(short sid) throws DataServerException {
		// 0. 에이전트 목록 받아오기
		List<Map<String, Object>> list = getOrderedAgentList(sid, (short) 1);
		// The list comes back already sorted by sortAgentList, and that order sets the positions:
		// oids[i] holds the Integer oid of list[i].
		INTS oids = new INTS(list.size());
		for (int i = 0, max = list.size(); i < max; i++) {
			Map<String, Object> agent = list.get(i);
			oids.set(i, (Integer) agent.get("oid"));
		}
		TMAP tmap = new TMAP();
		tmap.put("oids", oids);
		CommandRequest cmd = new CommandRequest((short) 170, (byte) 21, tmap.toBytes());
		CommandResponse r = DataServerCommandCaller.call(sid, cmd, 30000);
		TLIST l = CommandResponseUtil.getDataAsTLIST(r);
		// 각각의 oid에 대해 업그레이드 상태 반영
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> m = list.get(i);
			int oid = (Integer) m.get("oid");
			for (int j = 0; j < l.size(); j++) {
				if (oid == oids.value[j]) {
					TMAP m2 = (TMAP) l.get(j);
					m.put("upgradeStatus", ((BYTE) m2.get("resultCode")).value);
					// When the reply carries a pending TMAP, upgradePending becomes a map holding
					// requireJavaBaseJarUpgrade and version; otherwise the key is set to null.
					if (m2.get("pending") != null) {
						TMAP p = (TMAP) m2.get("pending");
						Map<String, Object> pp = new HashMap<String, Object>();
						pp.put("requireJavaBaseJarUpgrade", ((BYTE) p.get("requireJavaBaseJarUpgrade")).isTrue());
						pp.put("version", ((STRING) p.get("version")).value);
						m.put("upgradePending", pp);
					} else {
						m.put("upgradePending", null);
					}
				}
			}
		}
		return list;
	}

	@Override
	public boolean setAgentUpgrade(short sid, int oid, String fileName, byte[] fileData) throws DataServerException {
		// 0. 파라미터 변환
		TMAP tmap = new TMAP();
		tmap.put("oid", new INT(oid));
		tmap.put("fileName", new STRING(fileName));
		tmap.put("fileContent", new LONG_BYTES(fileData));
		// 1. 업그레이드 요청
		CommandRequest cmd = new CommandRequest((short) 630, (byte) 89, tmap.toBytes());
		// Waits up to 60000 ms instead of 30000 for this request, which carries the whole file as
		// LONG_BYTES.
		CommandResponse res = DataServerCommandCaller.call(sid, cmd, 60000);
		// 2. 업그레이드 결과 확인 (1 이면 성공)
		BYTE resultCode = (BYTE) CommandResponseUtil.getDataAsTYPE(res);
		// Only result code 1 counts as success; any other code is logged at info level and false
		// is returned.
		if (1 == resultCode.value) {
			return true;
		}
		LogUtil.info("PutAgentUpgradePackageResultCode : " + resultCode.value);
		return false;
	}

	@Override
	public List<Map<String, Object>> getAgentLogList(short sid, int oid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("oid", new INT(oid));
        CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 22, param.toBytes());

		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		TMAP data = CommandResponseUtil.getDataAsTMAP(res);

        return formatAgentLogList(data);
	}

	@Override
	public List<Map<String, Object>> findPeriodAgentLogList(short sid, int oid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("oid", new INT(oid));
		// Apart from this period field of 7 and the command number, the request is built as in
		// getAgentLogList and decoded the same way.
		param.put("period", new INT(7));
        CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 29, param.toBytes());

		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		TMAP data = CommandResponseUtil.getDataAsTMAP(res);

        return formatAgentLogList(data);
	}

	/**
	 * Rows are read only when simpleAgentCallResultCode is 1 and a result table is present;
	 * otherwise an empty list is returned.
	 */
	private List<Map<String, Object>> formatAgentLogList(TMAP data) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        BYTE status = (BYTE) data.get("simpleAgentCallResultCode");
        if (status.value == 1) {
        	TABLE table = (TABLE) data.get("result");
        	if (table != null) {
        		TableHelper helper = new TableHelper(table);
        		for (int i = 0, max = helper.size(); i < max; i++) {
        			Map<String, Object> map = new HashMap<String, Object>();
        			map.put("name", helper.stringValue(i, "name"));
        			map.put("path", helper.stringValue(i, "path"));
        			map.put("lastModified", helper.longValue(i, "lastModified"));
        			map.put("length", helper.longValue(i, "length"));
        			list.add(map);
        		}
        	}
        }
        // Newest first: for lastModified values 200 and 100 the comparator returns -1, placing 200
        // before 100; comparing rather than subtracting avoids long overflow in the int result.
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2){
            	long key1 = ((Long)o1.get("lastModified")).longValue(), key2 = ((Long)o2.get("lastModified")).longValue();
            	return key1 > key2 ? -1 : (key1 < key2 ? 1 : 0);
            }
        });
        return list;
	}

	@Override
	public byte[] getAgentLogFile(short sid, int oid, String fileName) throws DataServerException {
		TMAP param = new TMAP();
		param.put("oid", new INT(oid));
		param.put("fileName", new STRING(fileName));
        CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 23, param.toBytes());

		// Uses a 60000 ms timeout; returns the file bytes only when the result code is 1,
		// otherwise null.
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 60000);
		TMAP data = CommandResponseUtil.getDataAsTMAP(res);

        BYTE status = (BYTE) data.get("simpleAgentCallResultCode");
        if (status.value == 1) {
			LONG_BYTES result = (LONG_BYTES) data.get("result");
			return result.value;
        }
        return null;
	}

	/* (non-Javadoc)
	 * @see com.draredor.view.service.mng.AgentService#getOrderedAgentList(short, short)
	 */
	@Override
	public List<Map<String, Object>> getOrderedAgentList(short sid, short code) throws DataServerException {
		// Formats getAllList's table with ViewFormatHelper, then sortAgentList adds the order and
		// sid keys and sorts the list in place.
		List<Map<String, Object>> list = new ViewFormatHelper()
				.formatAgentToList(getAllList(sid), code);
		sortAgentList(sid, list);
		return list;
	}

	/* (non-Javadoc)
	 * @see com.draredor.view.service.mng.AgentService#getOrderedSessionList(short, short)
	 */
	@Override
	public List<Map<String, Object>> getOrderedSessionList(short sid, short code) throws DataServerException {
		ViewFormatHelper helper = new ViewFormatHelper();
		// 전체 에이전트 정보와 세션 정보의 현재 연결별로 구분한다.
		List<Map<String, Object>> allList = helper.formatAgentToList(getAllList(sid), code);
		List<Map<String, Object>> sessionList = helper.formatSessionListToList(sid, getSessionList(sid));

		// session 과 에이전트를 비교하여 statusMsg 를 복사
		for (int i = 0; i < sessionList.size(); i++) {
			for (int j = 0; j < allList.size(); j++) {
				Map<String, Object> map1 = sessionList.get(i);
				Map<String, Object> map2 = allList.get(j);

				int oid1 = (Integer) map1.get("oid");
				int oid2 = (Integer) map2.get("oid");
				if (oid1 == oid2) {
					map1.put("statusMsg", map2.get("statusMsg"));
				}
			}
		}
		sortAgentList(sid, sessionList);
		return sessionList;
	}

	@Override
	public Map<Integer, Map<String, Object>> getSessionMapByOid(short sid, short code) throws DataServerException {
		// Keys rows by oid; a later row with the same oid replaces an earlier one, so the map can
		// hold fewer entries than the list.
		Map<Integer, Map<String, Object>> sessionMap = new HashMap<Integer, Map<String, Object>>();

		List<Map<String, Object>> list = getOrderedSessionList(sid, code);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> row = list.get(i);
			int oid = (Integer) row.get("oid");
			sessionMap.put(oid, row);
		}
		return sessionMap;
	}

	/* (non-Javadoc)
	 * @see com.draredor.view.service.mng.AgentService#getAliveOidList(short)
	 */
	@Override
	public int[] getAliveOidList(short sid) throws DataServerException {
		ViewFormatHelper helper = new ViewFormatHelper();
		List<Map<String, Object>> sessionList = helper.formatSessionListToList(sid, getSessionList(sid));
		// The oids follow formatSessionListToList's order, and nothing is sorted here.
		int oids[] = new int[sessionList.size()];
		for (int i = 0; i < sessionList.size(); i++) {
			Map<String, Object> session = sessionList.get(i);
			int oid = (Integer)session.get("oid");
			oids[i] = oid;
		}
		return oids;
	}

	/* (non-Javadoc)
	 * @see com.draredor.view.service.mng.AgentService#sortAgentList(short, java.util.List)
	 */
	@Override
	public void sortAgentList(short sid, List<Map<String, Object>> list) {
		// Changes each map in the caller's own list, adding order (a Short, 0 when domainService
		// has none for the oid) and sid, then sorts that list in place.
		Map<Integer, Short> orders = domainService.getInstanceOrders(sid);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> instance = list.get(i);
			int oid = (Integer)instance.get("oid");
			if (orders.containsKey(oid)) {
				instance.put("order", orders.get(oid));
			} else {
				instance.put("order", (short) 0);
			}
			instance.put("sid", sid);
		}

		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2){
				// Order values must be Short for the cast; for example, orders 2, 0 and 5 sort to
				// 0, 2 and 5, and ties keep their earlier positions because Collections.sort is
				// stable.
				Short key1 = (Short) o1.get("order"), key2 = (Short) o2.get("order");
				return key1-key2;
			}
		});
	}
}
