package com.draredor.view.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface TopologyDao {
    public JSONArray readSaveList(String loginUserId) throws JSONException;

    public JSONObject readLastLocation(String loginUserId) throws JSONException;

    /**
     * Saved maps are per user and named by mapName; delete takes the same name. Every method may
     * throw JSONException.
     */
    public void saveLocation(String loginUserId, short[] domainId, String mapName, float widthSize, boolean autoSave, JSONObject domains, String time) throws JSONException;

    public int readMapConfigTimeMin(String loginUserId) throws JSONException;

    public void saveMapConfigTimeMin(String loginUserId, int timeMin) throws JSONException;

    public void delete(String loginUserId, String mapName) throws JSONException;
}
