package com.draredor.view.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface UserDefineDashboardDAO {
    /**
     * save, read and delete all take the dashboard key before the groupId.
     */
    public void save(String key, String groupId, JSONObject dashboard) throws JSONException;

    public JSONObject read(String key, String groupId) throws JSONException;

    public JSONArray list(String groupId, boolean isAll) throws JSONException;

    public void delete(String key, String groupId) throws JSONException;
}
