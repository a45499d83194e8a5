/*
 * Declares the agent and host management operations the view layer calls. Each is scoped by a
 * short sid, or by a short[] in the two batch overloads getAllInstanceList and getWorkList.
 * Results come back as TABLE structures, Agent domain objects, or lists and maps of plain values.
 * Most methods declare DataServerException as their failure path, while getNumOfHost and
 * sortAgentList declare no checked exception.
 */
package com.draredor.view.service.mng;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.Agent;
import com.draredor.view.service.ViewDataResponseFuture;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import jennifer.lang.INTS;
import jennifer.lang.TABLE;

public interface AgentService {
	/**
	 * isPendingAgentOptions and applyPendingAgentOptions take the same sid and agentOid arguments,
	 * and each reports its outcome as a boolean.
	 */
	boolean isPendingAgentOptions(short sid, int agentOid) throws DataServerException;
	boolean applyPendingAgentOptions(short sid, int agentOid) throws DataServerException;

	TABLE getSessionList(short sid) throws DataServerException;
    TABLE getAllList(short sid) throws DataServerException;
    TABLE getAllInstanceList(short sid) throws DataServerException;
    TABLE[] getAllInstanceList(short[] sids) throws DataServerException;
    List<Agent> findHost(short sid) throws DataServerException;
    Map<Integer, Agent> getAgentsMap(short sid) throws DataServerException;

    List<Agent> getOnlyAgentList(short sid)  throws DataServerException;
    /**
     * This overload takes a list of Integer ids alongside the sid, which the single-argument form
     * above does not.
     */
    List<Agent> getOnlyAgentList(short sid, List<Integer> accessibleAgents)  throws DataServerException;
    List<Agent> getOnlyHostList(short sid, List<Integer> accessibleHosts)  throws DataServerException;

    ViewDataResponseFuture<TABLE> getWorkList(short sid) throws DataServerException;
    /**
     * The single-sid form returns a ViewDataResponseFuture, but this batch overload returns plain
     * TABLE results. It also declares ExecutionException and InterruptedException, the checked
     * exceptions of waiting on a java.util.concurrent Future.
     */
    TABLE[] getWorkList(short[] sids) throws DataServerException, ExecutionException, InterruptedException;
    boolean modifyName(short sid, int agentId, String shortName, String longName)  throws DataServerException;
    /**
     * The agent variant takes its period bounds as long values, while findPeriodHostList below
     * takes them as Strings.
     */
    List<Agent> findPeriodAgentList(short sid, long startTime, long endTime, List<Integer> accessibleAgents)  throws DataServerException;
    List<Agent> findPeriodHostList(short sid, String startTime, String endTime, List<Integer> accessibleHosts)  throws DataServerException;
    Map<Integer, String> getShortNames(short sid, INTS oids)  throws DataServerException;
    Map<Integer, String> getLongNames(short sid, INTS oids)  throws DataServerException;
    int getNumOfInst(short sid)  throws DataServerException;
    int getNumOfHost(short sid);
	boolean remove(short sid, int oid) throws DataServerException;
	List<Map<String, Object>> getAgentUpgradeList(short sid) throws DataServerException;
	boolean setAgentUpgrade(short sid, int oid, String fileName, byte[] fileData) throws DataServerException;
	List<Agent> findAgent(short sid) throws DataServerException;
	Agent findAgent(short sid, int oid) throws DataServerException;
	List<Map<String, Object>> getAgentLogList(short sid, int oid)  throws DataServerException;
	List<Map<String, Object>> findPeriodAgentLogList(short sid, int oid)  throws DataServerException;
	byte[] getAgentLogFile(short sid, int oid, String fileName)  throws DataServerException;
	List<Map<String, Object>> getOrderedAgentList(short sid, short code) throws DataServerException;
	List<Map<String, Object>> getOrderedSessionList(short sid, short code) throws DataServerException;
	Map<Integer, Map<String, Object>> getSessionMapByOid(short sid, short code) throws DataServerException;
	void sortAgentList(short sid, List<Map<String, Object>> list);
	int[] getAliveOidList(short sid) throws DataServerException;
	Map<Integer, String> getShortNamesAll(short sid) throws DataServerException, ExecutionException, InterruptedException;
}
