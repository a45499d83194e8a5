/*
 * Declares storage of user-defined dashboard JSON by key within a group, plus listing a group's
 * dashboards with an optional all flag.
 */
package com.draredor.view.service.userdefine;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DashboardSerivce {

	public void save(String key, String groupId, JSONObject dashboardInfoObj);
	public JSONObject read(String key, String groupId);
	public void delete(String key, String groupId);
	public JSONArray list(String groupId);
	public JSONArray list(String groupId, boolean isAll);
}
