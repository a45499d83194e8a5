/*
 * Serves data-server (domain) records from DomainDao and adds live state to them. A server's
 * batch-job flag is refreshed from DomainStateManager only while DataServerConnectionManager
 * reports an alive session for it. list() feeds most readers: toMap, statusList, getDefault,
 * isValid, listCacheLimit and both group builders. connectedList keeps only servers with a live
 * session. Instance policies and SQL parameter settings are read and written by sending
 * CommandRequests to the server through DataServerCommandCaller with a 30000 timeout, while cache
 * limits, instance orders and domain groups are stored through the DAO. Domain groups are maps
 * keyed by dotted index strings; they are sorted numerically and extended with a synthetic group
 * that holds servers not placed in any group.
 */
package com.draredor.view.service;

import com.draredor.data.viewdata.SetInstanceInitialNameByRuleSettingViewData;
import com.draredor.data.viewdata.SqlParameterCollectionConfig;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.DomainStateManager;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerDownException;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.DomainDao;
import com.draredor.view.domain.DataServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.NULL;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DomainServiceImpl implements DomainService {
	/**
	 * Spring-injected persistence for domains, cache limits, instance orders and domain groups;
	 * every method here except the server-command ones goes through it.
	 */
	@Autowired private DomainDao domainDao;

	public DataServer[] list() {
		DataServer[] domains = domainDao.listDomain();

		DomainStateManager domainStateManager = DomainStateManager.get();

		// Servers without an alive session keep whatever batch-job value the DAO returned; only
		// connected servers are refreshed from the state manager.
		for(DataServer ds : domains) {
			if(DataServerConnectionManager.hasAliveSession(ds.getSid())) {
				ds.setBatchjob(domainStateManager.isBatchjobDomain(ds.getSid()));
			}
		}
		
		return domains;
	}
	
	/**
	 * Calls list(), so each value carries the refreshed batch-job flag; if two records share a
	 * sid, the later one in the array wins.
	 */
	public Map<Short, DataServer> toMap() {
		DataServer[] dataServers = list();
		HashMap<Short, DataServer> map = new HashMap<Short, DataServer>();
		
		for(DataServer dataServer : dataServers) {
			map.put(dataServer.getSid(), dataServer);
		}
		
		return map;
	}
	
	public DataServer[] connectedList() {
		DataServer[] domains = domainDao.listDomain();
		List<DataServer> alive = new ArrayList<DataServer>();

		DomainStateManager domainStateManager = DomainStateManager.get();

		// The batch-job flag is set on the same objects that end up in the returned array, so
		// callers see refreshed flags for connected servers only.
		for(DataServer ds : domains) {
			if(DataServerConnectionManager.hasAliveSession(ds.getSid())) {
				alive.add(ds);
				ds.setBatchjob(domainStateManager.isBatchjobDomain(ds.getSid()));
			}
		}

		DataServer[] newList = new DataServer[alive.size()];
		return alive.toArray(newList);
	}

	/**
	 * target is a JSON object whose keys are sids; values are ignored. The result holds the
	 * connected servers whose sid appears as a key, in the object's key iteration order. For
	 * example, keys "1" and "7" with only sid 1 connected give just server 1. A non-numeric key
	 * makes Short.parseShort throw NumberFormatException.
	 */
	public DataServer[] accessibleList(String target) throws JSONException {
		List<DataServer> accessibleDataServer = new ArrayList<DataServer>();
		Map<Short, DataServer> domainMap = new HashMap<Short, DataServer>();
		DataServer[] domainList = connectedList();

		if (domainList != null) {
			for (int i = 0; i < domainList.length; i++) {
				domainMap.put(domainList[i].getSid(), domainList[i]);
			}
		}

		JSONObject jsonObj = new JSONObject(target);
		Iterator<String> keys = jsonObj.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			DataServer dataServer = domainMap.get(Short.parseShort(key));

			// The null check drops keys with no connected server, and the contains check keeps a
			// server from being added twice.
			if (!accessibleDataServer.contains(dataServer) && domainMap.get(Short.parseShort(key)) != null) {
				accessibleDataServer.add(domainMap.get(Short.parseShort(key)));
			}
		}
		return accessibleDataServer.toArray(new DataServer[0]);
	}
	
	public Map<Short, Boolean> statusList() {
		Map<Short, Boolean> map = new HashMap<Short, Boolean>();
		
		// Every known server gets an entry, true only when it currently has an alive session.
		for(DataServer ds : list()) {
			boolean alive = DataServerConnectionManager.hasAliveSession(ds.getSid()); 
			map.put(new Short(ds.getSid()), new Boolean(alive));
		}
		
		return map;
	}
	
	public DataServer getDefault() {
		DataServer[] servers = list();
		// The default is simply the first server in DAO order, or null when none exist.
		return servers != null && servers.length > 0 ? servers[0] : null;
	}
	
	public short getDefaultSid() {
		DataServer server = getDefault();
		// -1 marks "no servers", the same sentinel used for group header rows below.
		if(server == null) return -1;
		return server.getSid();
	}
	
	public boolean isValid(short sid) {
		for(DataServer server : list()) {
			if(server.getSid() == sid) return true;
		}
		return false;
	}

	public String listToJson() {
		return null;
	}

	/**
	 * Any exception from the DAO or state lookup is logged and turned into a null return, so null
	 * means either "unknown sid" or "lookup failed".
	 */
	public DataServer get(short sid) {
		try {
			DataServer ds = domainDao.getDomain(sid);
			if(ds == null) return null;
			
			DomainStateManager domainStateManager = DomainStateManager.get();
			
			if(DataServerConnectionManager.hasAliveSession(ds.getSid())) {
				ds.setBatchjob(domainStateManager.isBatchjobDomain(ds.getSid()));
			}
			
			return ds;
		} catch (Exception ex) {
			LogUtil.warn(ex);
		}
		
		return null;
	}

	public boolean saveDomain(short sid, String shortName, String longName, String ip, int port, short order) {
		// Refuses to overwrite: returns false when the sid already exists and leaves the stored
		// record unchanged.
		if(domainDao.exist(sid)) return false;

		domainDao.saveDomain(sid, shortName, longName, ip, port, order);
		return true;
	}
	
	/**
	 * Replaces the record by deleting it and inserting it again, so the sid must already exist;
	 * the outcome of the re-insert is returned.
	 */
	public boolean updateDomain(short sid, String shortName, String longName, String ip, int port, short order) {
		if(!domainDao.exist(sid)) return false;
		
		if(removeDomain(sid))
			return saveDomain(sid, shortName, longName, ip, port, order);
		else 
			return false;
	}

	public boolean removeDomain(short sid) {
		if(!domainDao.exist(sid)) return false;
		
		domainDao.removeDomain(sid);
		return true;
	}
	
	public boolean removeCacheLimit(short sid){
		domainDao.removeCacheLimit(sid);
		return true;
	}

	/**
	 * Cache limits come back as a map of sid strings to numeric strings, e.g. "3" to "60" gives
	 * server 3 a minTime of 60. Servers with no entry keep their existing minTime, and a
	 * non-numeric value throws here, whereas getMinTimeForDomain falls back to 0.
	 */
	public DataServer[] listCacheLimit() {
		DataServer[] servers = list();

		Map<String, Object> map = domainDao.listCacheLimit();
		
		for(DataServer ds : servers) {
			String key = ds.getSid()+"";
			if(map.containsKey(key)) ds.setMinTime(Integer.valueOf((String)map.get(key)));
		}
		
		return servers;
	}

	public Map<String, Object> getMinTimeList() {
		return domainDao.listCacheLimit();
	}

	/**
	 * Returns 0 both when the sid has no limit and when the stored value is not a number.
	 */
	public int getMinTimeForDomain(short sid) {
		Map<String, Object> map = getMinTimeList();
		String tempKey = sid+"";
		if(map.containsKey(tempKey)) {
			try {
				return Integer.parseInt((String)map.get(tempKey));
			} catch(NumberFormatException nfe) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public boolean saveCacheLimit(short sid, int minTime) {
		domainDao.saveCacheLimit(sid, minTime);
		return true;
	}

	/**
	 * removeCacheLimit always returns true, so this always deletes the old limit and then saves
	 * the new one.
	 */
	public boolean updateCacheLimit(short sid, int minTime) {
	    if(removeCacheLimit(sid)) 
	        return saveCacheLimit(sid, minTime);
        else
            return false;
    }

	/**
	 * The six policy values are packed into a TMAP and sent to the given server. The call succeeds
	 * only if the response has a body and its BYTE result code equals 1. DataServerException from
	 * the call propagates to the caller.
	 */
	public boolean setInstanceManagePolicy(short sid, boolean autoRemove, int autoRemoveTimeInMinute, boolean newAssignForDuplication, boolean batchJob, byte namingRule, byte visitUserRule) throws DataServerException {
		TMAP tmap = new TMAP();
		tmap.put("autoRemove", new BOOL(autoRemove));
		tmap.put("autoRemoveTimeInMinute", new jennifer.lang.INT(autoRemoveTimeInMinute));
		tmap.put("newAssignForDuplication", new BOOL(newAssignForDuplication));
		tmap.put("batchJob", new BOOL(batchJob));
		tmap.put("instanceInitialNameRule", new BYTE(namingRule));
		tmap.put("visitUserCountingSourceType", new BYTE(visitUserRule));
		
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 97, tmap.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		
		BYTE resultCode = (BYTE)CommandResponseUtil.getDataAsTYPE(res);
		
		return res.nullableBody !=  null && resultCode.value == (byte)1;
	}

	/**
	 * Never throws for an unreachable server: both exception types are logged and reported as
	 * isServerDown=true, and the policy keys are then left out. When the server answers, the flags
	 * come back as BYTE values where 1 means true, and the wire names instanceInitialNameRule and
	 * visitUserCountingSourceType are returned as namingRule and visitUserRule.
	 */
	public Map<String, Object> getInstanceManagePolicy(short sid) {
		Map<String, Object> result = new HashMap<String, Object>();
		boolean isServerDown = false;
		
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 96, new NULL().toBytes());
		CommandResponse res = null;
		
		try {
			res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		} catch (DataServerDownException e) {
			LogUtil.warn(e);
			isServerDown = true;
		} catch (DataServerException e) {
			LogUtil.warn(e);
			isServerDown = true;
		}
		
		if(!isServerDown) {
			TMAP data = CommandResponseUtil.getDataAsTMAP(res);
			
			result.put("autoRemove", ((BYTE)data.get("autoRemove")).value ==  1);
			result.put("autoRemoveTimeInMinute", ((INT)data.get("autoRemoveTimeInMinute")).value);
			result.put("newAssignForDuplication", ((BYTE)data.get("newAssignForDuplication")).value ==  1);
			result.put("batchJob", ((BYTE)data.get("batchJob")).value ==  1);
			result.put("visitUserRule", ((BYTE)data.get("visitUserCountingSourceType")).value);
			result.put("namingRule", ((BYTE)data.get("instanceInitialNameRule")).value);
		}
		
		result.put("isServerDown", isServerDown);
		
		return result;
	}

	/**
	 * Success only means the server replied with a body; the body's contents are not inspected.
	 */
	public boolean setInstanceNamingRule(short sid, byte instanceInitialNameRuleType, boolean overwriteConfiguredName) throws DataServerException {
		SetInstanceInitialNameByRuleSettingViewData param = new SetInstanceInitialNameByRuleSettingViewData(instanceInitialNameRuleType, overwriteConfiguredName);
		CommandRequest req = new CommandRequest((short) 630, (byte) 120, ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

		return res.nullableBody != null;
	}

	public boolean setInstanceOrders(short sid, int[] oids, short[] orders){
		return domainDao.setInstanceOrders(sid, oids, orders);
	}
	
	public Map<Integer, Short> getInstanceOrders(short sid){
		return domainDao.getInstanceOrders(sid);
	}
	
	/**
	 * Sends a marshalled null as the request body and expects the reply to unmarshal into
	 * SqlParameterCollectionConfig; its two flags are returned under the keys "inline" and
	 * "bound".
	 */
	public Map<String, Boolean> getSqlParameterCollection(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) 109, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		SqlParameterCollectionConfig config = (SqlParameterCollectionConfig) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		result.put("inline", config.collectInlineParameter);
		result.put("bound", config.collectBoundParameter);
		
		return result;
	}

	public boolean setSqlParameterCollection(short sid, boolean inline, boolean bound) throws DataServerException {
		SqlParameterCollectionConfig param = new SqlParameterCollectionConfig(inline, bound);
		CommandRequest req = new CommandRequest((short) 630, (byte) 110, ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		
		// Any non-null response counts as success, unlike the body checks used by the other
		// setters.
		if (res != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * indexes, sids and titles are parallel arrays. An index with three dot-separated parts (e.g.
	 * "1.2.3") must name a real server; a sid of -1 there rejects the whole batch and nothing is
	 * saved.
	 */
	public boolean setDomainGroups(String[] indexes, short[] sids, String[] titles) {
		boolean res = true;
		
		for(int i=0;i<indexes.length;i++) {
			String[] keys = indexes[i].split("\\.");
			if(keys.length == 3 && sids[i] == -1) {
				LogUtil.info("Invalid domain group index.");
				res = false;
				break;
			}
		}
		
		if(res) domainDao.setDomainGroups(indexes, sids, titles);

		return res;
	}
	
	/**
	 * Sorts group rows by their dotted "index" string. Each part is parsed as an integer, so
	 * non-numeric parts throw NumberFormatException.
	 */
	public List<Map<String, Object>> getDomainGroups() {
		List<Map<String, Object>> list = domainDao.getDomainGroups();
		
		// single-digit index parts are zero-padded so the string comparison follows numeric order
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				String[] tokens1 = ((String)o1.get("index")).split("\\.");
				String[] tokens2 = ((String)o2.get("index")).split("\\.");
				
				// Example: "1.10" and "1.9" become "01.10" and "01.09", so "1.9" sorts first, as a
				// plain string comparison would not do.
				for(int i=0;i<tokens1.length;i++) {
					final int tempInt = Integer.parseInt(tokens1[i]);
					if(tempInt < 10) {
						tokens1[i] = "0"+tokens1[i];
					}
				}
				for(int i=0;i<tokens2.length;i++) {
					final int tempInt = Integer.parseInt(tokens2[i]);
					if(tempInt < 10) {
						tokens2[i] = "0"+tokens2[i];
					}
				}
				
				final String key1 = StringUtils.join(tokens1, ".");
				final String key2 = StringUtils.join(tokens2, ".");
				
				return key1.compareTo(key2);
			}
		});
		
		return list;
	}

	/**
	 * Linear scan; an empty sids array grants access to nothing.
	 */
	private boolean hasAccessableSid(short[] sids, short valueSid) {
		for(short sid : sids) {
			if(sid == valueSid) return true;
		}
		
		return false;
	}
	
	/**
	 * Keeps only rows whose "accessable" flag is true; each row must carry that key, or unboxing
	 * the missing value throws.
	 */
	private List<Map<String, Object>> normalizeAccessibleDomainGroup(List<Map<String, Object>> accessableMappingList) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for(Map<String, Object> item : accessableMappingList) {
			boolean isAccessable = (Boolean)item.get("accessable");
			if(isAccessable) {
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public List<Map<String, Object>> getDomainGroupsWithUncategory(short[] accessableSids) {
		List<Map<String, Object>> list = getDomainGroups();

		Map<Short, DataServer> dataServerMap = toMap();

		HashMap<String, Short> checkmap = new HashMap<String, Short>();
		List<Map<String, Object>> accessableMappingList = new ArrayList<Map<String, Object>>();
		
		for(Map<String, Object> item : list) {
			short sid = (Short)item.get("sid");
			if(sid == -1 || hasAccessableSid(accessableSids, sid)) {
				item.put("accessable", new Boolean(true));
			} else {
				item.put("accessable", new Boolean(false));
			}
			
			// Header rows have no server, so they are never batch-job; a sid that no longer exists
			// in list() also gets false.
			if(sid == -1) {
				item.put("batchjob", new Boolean(false));
			} else {
				DataServer tempDS = dataServerMap.get(sid);
				item.put("batchjob", tempDS != null && tempDS.isBatchjob());
			}
			
			accessableMappingList.add(item);
			
			// Only real server sids are recorded, so they can be excluded from the ungrouped set
			// later.
			if(sid > -1)
				checkmap.put(""+sid, sid);
		}
		// The new top-level index is one past the first part of the last sorted row. For example,
		// a last index of "3.2" gives "4", and the ungrouped servers become "4.0", "4.1" and so
		// on. With no stored groups it is "0".
		String last = "0";
		if(accessableMappingList.size() > 0) {
			String lastIndex = (String) accessableMappingList.get(accessableMappingList.size() - 1).get("index");
			String[] arr = lastIndex.split("\\.");
			last = ((Integer.parseInt(arr[0])) + 1) + "";
		}
		DataServer[] dataServers = list();
		ArrayList<Short> unknowngroup = new ArrayList<Short>();
		ArrayList<String> unknowngroupNames = new ArrayList<String>();
		ArrayList<Boolean> unknowngroupAccessable = new ArrayList<Boolean>();
		ArrayList<Boolean> unknowngroupBatchjob = new ArrayList<Boolean>();

		int len = dataServers.length;
		for (int i = 0; i < len; i++) {
			short sid = dataServers[i].getSid();
			String shortName = dataServers[i].getShortName();
			
			if (!checkmap.containsKey(""+sid)) {
				unknowngroup.add(sid);
				unknowngroupNames.add(shortName);
				unknowngroupAccessable.add(new Boolean(hasAccessableSid(accessableSids, sid)));
				unknowngroupBatchjob.add(new Boolean(dataServers[i].isBatchjob()));
			}
		}
		
		HashMap<String, Object> unknowngroupMap = new HashMap<String, Object>();
		unknowngroupMap.put("index", last);
		unknowngroupMap.put("sid", (short)-1);
		// The header title depends on whether grouping is switched on, so the same synthetic group
		// reads as either ungrouped or all domains.
		unknowngroupMap.put("title", isDomainGroupUsage() ? "unknownGroup": "domainAll");
		// The header is always accessible, so it survives the final filter even when none of its
		// child rows do.
		unknowngroupMap.put("accessable", new Boolean(true));
		unknowngroupMap.put("batchjob", new Boolean(false));
		accessableMappingList.add(unknowngroupMap);
		
		int len1 = unknowngroup.size();
		for(int i = 0; i < len1; i++) {
			Short sid = unknowngroup.get(i);
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("index", last+"."+i);
			itemMap.put("sid", sid.shortValue());
			itemMap.put("title", unknowngroupNames.get(i));
			itemMap.put("accessable", unknowngroupAccessable.get(i));
			itemMap.put("batchjob", unknowngroupBatchjob.get(i));
			accessableMappingList.add(itemMap);
		}
		
		return normalizeAccessibleDomainGroup(accessableMappingList);
	}
	
	@Override
	public List<Map<String, Object>> getUnknownDomainGroups(short[] accessableSids) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String last = "0";

		DataServer[] dataServers = list();
		ArrayList<Short> unknowngroup = new ArrayList<Short>();
		ArrayList<String> unknowngroupNames = new ArrayList<String>();
		ArrayList<Boolean> unknowngroupAccessable = new ArrayList<Boolean>();
		ArrayList<Boolean> unknowngroupBatchjob = new ArrayList<Boolean>();

		Arrays.sort(dataServers, new Comparator<DataServer>() {
			@Override
			public int compare(DataServer o1, DataServer o2) {
				// Subtraction is used as the comparison; with short-range order values the
				// difference cannot overflow.
				return o1.getOrder() - o2.getOrder();
			}
		});
				
		int len = dataServers.length;
		for (int i = 0; i < len; i++) {
			short sid = dataServers[i].getSid();
			String shortName = dataServers[i].getShortName();
			
			unknowngroup.add(sid);
			unknowngroupNames.add(shortName);
			unknowngroupAccessable.add(hasAccessableSid(accessableSids, sid));
			unknowngroupBatchjob.add(new Boolean(dataServers[i].isBatchjob()));
		}
		
		HashMap<String, Object> unknowngroupMap = new HashMap<String, Object>();
		unknowngroupMap.put("index", last);
		unknowngroupMap.put("sid", (short)-1);
		unknowngroupMap.put("title", isDomainGroupUsage() ? "unknownGroup": "domainAll");
		unknowngroupMap.put("accessable", new Boolean(true));
		unknowngroupMap.put("batchjob", new Boolean(false));
		list.add(unknowngroupMap);
		
		int len1 = unknowngroup.size();
		for(int i = 0; i < len1; i++) {
			Short sid = unknowngroup.get(i);
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("index", last+"."+i);
			itemMap.put("sid", sid.shortValue());
			itemMap.put("title", unknowngroupNames.get(i));
			itemMap.put("accessable", unknowngroupAccessable.get(i));
			itemMap.put("batchjob", unknowngroupBatchjob.get(i));
			list.add(itemMap);
		}
		
		return normalizeAccessibleDomainGroup(list);
	}

	@Override
	public boolean isDomainGroupUsage() {
		Map<String, Object> data = domainDao.getDomainGroupOptions();
		return (Boolean) data.get("isActive");
	}

	@Override
	public void setDomainGroupUsage(boolean isActive) {
		domainDao.setDomainGroupOptions(isActive);
	}
}
