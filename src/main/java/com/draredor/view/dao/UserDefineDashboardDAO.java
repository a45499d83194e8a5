package com.draredor.view.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface UserDefineDashboardDAO {
    /**
     * save takes name before userId, but read and delete take userId first.
     */
    public void save(String name, String userId, JSONObject dashboard) throws JSONException;

    public JSONObject read(String userId, String name) throws JSONException;

    public JSONArray list(String userId, boolean sharedDashboardOption) throws JSONException;

    public void delete(String userId, String dashboardName) throws JSONException;
}
