/*
 * Declares operations on data servers keyed by a short id. It covers lookups, several list views,
 * JSON export, save, update and removal. It also covers per-server settings such as a cache limit,
 * instance management policy, naming rule and orders, SQL parameter collection and domain groups.
 * Reads return arrays, single objects or maps, and writes take plain values and return a boolean.
 */
package com.draredor.view.service;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Data servers are addressed by a short id throughout. Only methods that talk to a data server
 * declare DataServerException.
 */
public interface DomainService {

	public DataServer get(short sid);

	public DataServer[] list();

	public DataServer[] listCacheLimit();

	/**
	 * Callers must catch or pass on the checked JSONException declared here, unlike the other list
	 * methods.
	 */
	public DataServer[] accessibleList(String target) throws JSONException;

	public DataServer[] connectedList();

	public DataServer getDefault();

	/**
	 * Keyed by Short, the same type as the server id that get takes.
	 */
	public Map<Short, Boolean> statusList();

	public Map<Short, DataServer> toMap();

	public short getDefaultSid();

	public boolean isValid(short sdomain);

	public String listToJson();

	public boolean saveDomain(short sid, String shortName, String longName, String ip, int port, short order);

	/**
	 * Takes the same parameters in the same order as saveDomain.
	 */
	public boolean updateDomain(short sid, String shortName, String longName, String ip, int port, short order);

	public boolean updateCacheLimit(short sid, int limit);

	public boolean removeDomain(short sdomain);

	public Map<String, Object> getMinTimeList();

	public int getMinTimeForDomain(short sdomain);

	public Map<String, Object> getInstanceManagePolicy(short sid);

	/**
	 * The final modifiers on parameters here do not bind implementations, since they are not part
	 * of the signature.
	 */
	public boolean setInstanceManagePolicy(final short sid, boolean autoRemove, int autoRemoveTimeInMinute, boolean newAssignForDuplication, boolean batchJob,
			byte namingRule, byte visitUserRule) throws DataServerException;

	public boolean setInstanceNamingRule(short sid, byte instanceInitialNameRuleType, boolean overwriteConfiguredName) throws DataServerException;

	/**
	 * Ids and orders arrive as two separate arrays, and nothing in the signature ties their
	 * lengths together.
	 */
	public boolean setInstanceOrders(final short sid, int[] oids, short[] orders);

	/**
	 * Keys and values use the int and short element types of the arrays given to
	 * setInstanceOrders.
	 */
	public Map<Integer, Short> getInstanceOrders(short sid);

	public Map<String, Boolean> getSqlParameterCollection(short sid) throws DataServerException;

	public boolean setSqlParameterCollection(final short sid, boolean inline, boolean bound) throws DataServerException;

	/**
	 * Takes three separate arrays, and the signature does not enforce equal lengths.
	 */
	public boolean setDomainGroups(String[] indexes, short[] sids, String[] titles);

	public List<Map<String, Object>> getDomainGroups();

	public boolean isDomainGroupUsage();

	public void setDomainGroupUsage(final boolean use);

	public List<Map<String, Object>> getDomainGroupsWithUncategory(short[] sids);

	public List<Map<String, Object>> getUnknownDomainGroups(final short[] sids);
}
