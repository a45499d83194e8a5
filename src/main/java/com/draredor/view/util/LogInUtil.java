/*
 * Builds, for a logged-in user, one map per data server that the user's group may reach, each
 * holding that server's details and a list of agent rows. The request and session overloads only
 * find the LoginUser (session attribute "jennifer5user") and pass it on. The group target is JSON
 * text: an object keyed by data server sid, each value an array of agent oids, where an empty
 * array means every agent in that server's table. domainList and agents are parallel arrays, so
 * agents[i] is the table for domainList[i].
 */
package com.draredor.view.util;

import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jennifer.core.OID;
import jennifer.core.SystemOidUtil;
import jennifer.lang.TABLE;
import jennifer.lang.TableHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInUtil {
	@SuppressWarnings("unchecked")
	public static List<Map> getAccessibleDomainIncludeInstance(DataServer[] domainList, TABLE[] agents, HttpServletRequest request) throws JSONException {
		return getAccessibleDomainIncludeInstance(domainList, agents, request.getSession());
	}
	
	@SuppressWarnings("unchecked")
	public static List<Map> getAccessibleDomainIncludeInstance(DataServer[] domainList, TABLE[] agents, HttpSession session) throws JSONException {
		LoginUser loginUser = (LoginUser)session.getAttribute("jennifer5user");
		return getAccessibleDomainIncludeInstance(domainList, agents, loginUser);
	}
	
	@SuppressWarnings("unchecked")
	public static List<Map> getAccessibleDomainIncludeInstance(DataServer[] domainList, TABLE[] agents, LoginUser loginUser) throws JSONException {
		List<Map> data = new ArrayList<Map>();
		// The target must be JSON object text, or the JSONException from the constructor reaches
		// the caller.
		JSONObject jsonObj = new JSONObject(loginUser.getGroup().getTarget());
		
		int max = domainList.length;
		for (int i = 0; i < max; i++) {
			DataServer dataServer = domainList[i];
			
			// Keys are the sid as text, so sid 3 is looked up as "3"; servers missing from the
			// target are left out of the result.
			if (jsonObj.has(String.valueOf(dataServer.getSid()))) {
				Map domain = new HashMap();
				domain.put("sid", dataServer.getSid());
				domain.put("ip", dataServer.getIp());
				domain.put("port", dataServer.getPort());
				domain.put("shortName", dataServer.getShortName());
				domain.put("longName", dataServer.getLongName());
				domain.put("selected", false);
				
				// The value under the sid must be a JSON array, or getJSONArray throws.
				List<Integer> accessibleAgentsList = JSONUtil.toList(jsonObj.getJSONArray(String.valueOf(dataServer.getSid())));
								
				// An empty oid array grants the whole agent table of this server rather than none
				// of it.
				if (accessibleAgentsList.size() > 0) {
					// Uses the same index i as domainList, so agents must have at least as many
					// entries as domainList.
					domain.put("agent", getAgentList(agents[i], accessibleAgentsList));
				} else {
					domain.put("agent", getAgentList(agents[i]));
				}
				data.add(domain);
			}
		}
		
		return data;
	}
    
	/*
	 agents => Jennifer DataServer 에서 받아온 Instance 단위 System Table 을 의미한다.
	 accessibleAgents => 접근가능한 Instance Table 로 Agent Table 을 필터링 하기 위해 사용한다.
	 
	 oid 값이 호스트 oid 를 포함하고 있다면 호스트 oid 도 추가해준다.
	*/
    @SuppressWarnings("unchecked")
	private static List<Map> getAgentList(TABLE agents, List<Integer> accessibleAgents) {
    	// A null table gives an empty list.
    	List<Map> data = new ArrayList<Map>();

    	if (agents != null) {
    		// size() is read on every pass, so host oids added below are visited too and get their
    		// own host oid checked. The list passed in is changed in place.
    		for (int i = 0; i < accessibleAgents.size(); i++) {
    			int oid = accessibleAgents.get(i);
    			OID oidObj = new OID(oid);
    			OID hostOidOBj = SystemOidUtil.getHostOid(oidObj);
    			int hostOid = hostOidOBj.getOid();
    			// contains boxes the int, so a host oid is added once even when several agents
    			// share that host.
    			if(!accessibleAgents.contains(hostOid)){
    				accessibleAgents.add(hostOid);
        		}
    		}

    		TableHelper agentsHelper = new TableHelper(agents);
    		int agent_oid_index = agentsHelper.getColumnIndex("oid");
    		int agent_instId_index = agentsHelper.getColumnIndex("instId");
    		int agent_short_name_index = agentsHelper.getColumnIndex("shortName");
    		int agent_long_name_index = agentsHelper.getColumnIndex("longName");
    		int agent_status_index = agentsHelper.getColumnIndex("status");
    		int agent_licenseStatus_index = agentsHelper.getColumnIndex("license_status");

    		// Sorts the table on its oid column before any row is read.
    		agents.sort(new int[] { agent_oid_index });

    		for (int i = 0; i < agentsHelper.size(); i++) {
    			int agent_oid = agentsHelper.intValue(i, agent_oid_index);

    			// Keeps only rows whose oid is in the list; host oids added above let host rows
    			// through too.
    			if (accessibleAgents.contains(agent_oid)) {
    				String name = agentsHelper.stringValue(i, agent_short_name_index);
    				Map row = new HashMap();

					// A null or empty short name falls back to an OID object built from the row's
					// oid.
					if(name == null || "".equals(name)){
						row.put("name", new OID(agent_oid));
					}else{
						row.put("name", name);
					}
    				
    				// The "agent" key holds the row's oid.
    				row.put("agent", agentsHelper.intValue(i, agent_oid_index));
    				row.put("instId", agentsHelper.shortValue(i, agent_instId_index));
    				row.put("shortName", agentsHelper.get(i, agent_short_name_index));
    				row.put("longName", agentsHelper.get(i, agent_long_name_index));
    				row.put("status", agentsHelper.byteValue(i, agent_status_index));
    				row.put("license_status", agentsHelper.byteValue(i, agent_licenseStatus_index));
    				row.put("selected", false);
    				data.add(row);
    			}
    		}
    	}

    	return data;
    }
	
    /**
     * Builds the same row maps as the filtered overload, but for every row of the table; a null
     * table gives an empty list.
     */
    private static List<Map> getAgentList(TABLE agents) {
    	List<Map> data = new ArrayList<Map>();
    	
    	if (agents != null) {
    		TableHelper agentsHelper = new TableHelper(agents);
    		int agent_oid_index = agentsHelper.getColumnIndex("oid");
    		int agent_instId_index = agentsHelper.getColumnIndex("instId");
    		int agent_short_name_index = agentsHelper.getColumnIndex("shortName");
    		int agent_long_name_index = agentsHelper.getColumnIndex("longName");
    		int agent_status_index = agentsHelper.getColumnIndex("status");
    		int agent_licenseStatus_index = agentsHelper.getColumnIndex("license_status");
    		
    		agents.sort(new int[] { agent_oid_index });

    		for (int i = 0; i < agentsHelper.size(); i++) {
    			int agent_oid = agentsHelper.intValue(i, agent_oid_index);
    			String name = agentsHelper.stringValue(i, agent_short_name_index);
				Map row = new HashMap();

				if(name == null || "".equals(name)){
					row.put("name", new OID(agent_oid));
				}else{
					row.put("name", name);
				}
				row.put("agent", agentsHelper.intValue(i, agent_oid_index));
				row.put("instId", agentsHelper.shortValue(i, agent_instId_index));
				row.put("shortName", agentsHelper.get(i, agent_short_name_index));
				row.put("longName", agentsHelper.get(i, agent_long_name_index));
				row.put("status", agentsHelper.byteValue(i, agent_status_index));
				row.put("license_status", agentsHelper.byteValue(i, agent_licenseStatus_index));
				row.put("selected", false);

				data.add(row);
    		}
    	}
    	
    	return data;
    }
	
}
