/*
 * Passes each dashboard operation through to UserDefineDashboardDAO, catching JSONException and
 * logging it with LogUtil instead of propagating it. After such an error, read and list return
 * null while save and delete return normally. A caller can therefore spot a failure only through a
 * null result.
 */
package com.draredor.view.service.userdefine;

import com.draredor.view.LogUtil;
import com.draredor.view.dao.UserDefineDashboardDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DashboardServiceImpl implements DashboardSerivce {

	@Autowired
	private UserDefineDashboardDAO userDefineDashboardDAO;
	
	@Override
	public void save(String key, String groupId, JSONObject dashboardInfoObj) {
		
		try {
			userDefineDashboardDAO.save(key, groupId, dashboardInfoObj);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
	}
	
	@Override
	public JSONObject read(String key, String groupId) {
		
		JSONObject dashboardInfoObj = null;
		
		try {
			// Stays null if the DAO throws JSONException, so callers must handle a null return.
			dashboardInfoObj = userDefineDashboardDAO.read(key, groupId);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		
		return dashboardInfoObj;
	}
	
	@Override
	public void delete(String key, String groupId) {
		
		try {
			userDefineDashboardDAO.delete(key, groupId);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
	}
	
	@Override
	public JSONArray list(String groupId) {
		// The one-argument form always lists with isAll set to false.
		return list(groupId, false);
	}
	
	@Override
	public JSONArray list(String groupId, boolean isAll) {
		
		JSONArray dashboardInfoList = null;
		
		try {
			dashboardInfoList = userDefineDashboardDAO.list(groupId, isAll);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		
		return dashboardInfoList;
	}


}
