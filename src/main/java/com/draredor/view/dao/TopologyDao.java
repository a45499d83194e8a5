package com.draredor.view.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface TopologyDao {
    public JSONArray readSaveList(String loginUserId) throws JSONException;

    public JSONObject readLastLocation(String loginUserId) throws JSONException;

    /**
     * Saved maps are per user and found by key; delete takes the same key. Every method may throw
     * JSONException.
     */
    public void saveLocation(String loginUserId, short[] sids, String title, float nodeScale, boolean isDefaultDisplayName, JSONObject locationInfo, String key) throws JSONException;

    public int readMapConfigTimeMin(String loginUserId) throws JSONException;

    public void saveMapConfigTimeMin(String loginUserId, int timeMin) throws JSONException;

    public void delete(String loginUserId, String key) throws JSONException;
}
