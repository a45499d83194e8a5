/*
 * Declares a topology search that returns a TLIST for a serverId at a time. It also declares
 * per-user operations keyed by userId: read saved lists, save and read a location, save and read a
 * map config time in minutes, and delete by savedAt.
 */
package com.draredor.view.service.perf;

import com.draredor.view.core.nio.DataServerException;

import jennifer.lang.TLIST;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface TopologyService {
    TLIST search(short serverId, long time) throws DataServerException;

    JSONArray readSaveList(String userId) throws JSONException;

    void saveLocation(String userId, short[] selectedItems, String filterName, float nodeScale, boolean displayAllName, JSONObject locationInfo, String overlabName) throws JSONException;

    JSONObject readLocation(String userId) throws JSONException;

    void saveMapConfigTimeMin(String userId, int mapConfigTimeMin) throws JSONException;

    int readMapConfigTimeMin(String userId) throws JSONException;

    void delete(String userId, String savedAt) throws JSONException;
}
