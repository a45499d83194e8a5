/*
 * Stores user-defined dashboards in the "userDefineDashboard" DB as one JSON object per group id,
 * mapping each dashboard key to its info object. save and delete are synchronized on the bean, so
 * their read-modify-write cycles on a group's record do not interleave. read and list add
 * "groupId" (and list also "key") to the returned objects; those fields are not stored.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.view.dao.UserDefineDashboardDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Repository;

@Repository
public class UserDefineDashboardDAOImpl implements UserDefineDashboardDAO {

	@Override
	public synchronized void save(String key, String groupId, JSONObject dashboardInfoObj) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard").get(groupId);
		JSONObject dashboardMap = new JSONObject();
		if(bytes != null){
			dashboardMap = new JSONObject(new String(bytes));
		}
		// Saving with an existing key replaces that dashboard's info.
		dashboardMap.put(key, dashboardInfoObj);
		DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard").put(groupId, dashboardMap.toString().getBytes());
	}

	@Override
	public JSONObject read(String key, String groupId) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard").get(groupId);

		JSONObject dashboardInfoObj = null;
		if(bytes != null){
			JSONObject dashboardMap = new JSONObject(new String(bytes));
			// getJSONObject throws JSONException when the key is absent from the group.
			dashboardInfoObj = dashboardMap.getJSONObject(key);
		}

		dashboardInfoObj.put("groupId", groupId);

		return dashboardInfoObj;
	}

	@Override
	public synchronized void delete(String key, String groupId) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard").get(groupId);

		if(bytes != null){
			JSONObject dashboardMap = new JSONObject(new String(bytes));
			dashboardMap.remove(key);
			DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard").put(groupId, dashboardMap.toString().getBytes());
		}
	}

	@Override
	public JSONArray list(String searchGroupId, boolean isAll) throws JSONException {
		List<String> allList;

		// When isAll is true, searchGroupId is ignored and every stored group is walked.
		if (isAll) {
			allList = DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard").getKeys();
		} else {
			allList = new ArrayList<String>();
			allList.add(searchGroupId);
		}

		JSONArray dashboardInfoList = new JSONArray();

		for (String groupId : allList) {
			byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard").get(groupId);

			if(bytes != null){
				JSONObject dashboardMap = new JSONObject(new String(bytes));

				for(Iterator<String> keys = dashboardMap.keys(); keys.hasNext();) {
					String key = keys.next();
					JSONObject dashboardInfo = dashboardMap.getJSONObject(key);
					// These fields are added to the parsed copy and are never written back.
					dashboardInfo.put("groupId", groupId);
					dashboardInfo.put("key", key);
					dashboardInfoList.put(dashboardInfo);
				}
			}
		}

		return dashboardInfoList;
	}
	
}
