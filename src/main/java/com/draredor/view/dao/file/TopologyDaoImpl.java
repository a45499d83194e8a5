/*
 * Persists per-user topology settings as one JSON object, stored under the user id in the
 * "topology" property DB of domain 0. The object holds a "saveList" array of saved layouts (key,
 * title, sids, locationInfo, nodeScale, isDefaultDisplayName) and an optional "mapConfigTimeMin".
 * Every write reads the whole object, changes one part and puts the whole serialized string back,
 * so other fields survive. Since new and updated layouts are appended, the last saveList element
 * is the most recently saved.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.view.dao.TopologyDao;
import com.draredor.view.util.JSONArrayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Repository;

@Repository
public class TopologyDaoImpl implements TopologyDao {

	@Override
	public void delete(String userId, String key) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
		// With no record, or no saveList, nothing is written.
		if (bytes != null) {
			JSONObject topologyInfo = new JSONObject(new String(bytes));
			if(topologyInfo.has("saveList")){
				JSONArray saveList = topologyInfo.getJSONArray("saveList");
				// Only the first entry with a matching key is removed; if none matches, the
				// unchanged object is still written back.
				for (int i = 0; i < saveList.length(); i++) {
					if(((JSONObject)saveList.get(i)).getString("key").equals(key)){
						// JSONArrayUtil.remove returns the array to use from now on, so the
						// variable must be reassigned.
						saveList = JSONArrayUtil.remove(saveList, i);
						break;
					}
				}
				topologyInfo.put("saveList", saveList);
				DomainScopePropertyDB.getInstance((short) 0, "topology").put(userId, topologyInfo.toString().getBytes());
			}
		}
	}
	@Override
	public JSONArray readSaveList(String userId) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
		// Callers get an empty array rather than null when the user has nothing stored.
		JSONArray saveList = new JSONArray();
		if (bytes != null) {
			JSONObject topologyInfo = new JSONObject(new String(bytes));

			if(topologyInfo.has("saveList")){
				saveList = topologyInfo.getJSONArray("saveList");
			}
		}

		return saveList;
	}

	@Override
	public JSONObject readLastLocation(String userId) throws JSONException {
		JSONArray saveList = readSaveList(userId);
		if (saveList.length() == 0) {
			return new JSONObject();
		}

		// The last entry is the latest save, because saveLocation appends both new and updated
		// entries.
		JSONObject lastSaveInfo = (JSONObject)saveList.get(saveList.length() - 1);
		return lastSaveInfo;
	}

	@Override
	public void saveLocation(String userId, short[] sids, String title, float nodeScale,
							 boolean isDefaultDisplayName, JSONObject locationInfo, String key) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
		JSONObject topologyInfo = new JSONObject();
		JSONObject saveInfo = new JSONObject();
		JSONArray saveList = new JSONArray();

		if (bytes != null) {
			topologyInfo = new JSONObject(new String(bytes));

			if(topologyInfo.has("saveList")){
				saveList = topologyInfo.getJSONArray("saveList");
			}
		}
		// A non-null key updates an existing layout; a null key creates a new one.
		if (key != null) {
			int index = -1;
			int max = saveList.length();
			for (int i = 0; i < max; i++) {
				if (saveList.getJSONObject(i).getString("key").equals(key)) {
					saveInfo = saveList.getJSONObject(i);
					index = i;
					break;
				}
			}
			if (index == -1) {
				// An unknown key throws before anything is written.
				throw new RuntimeException("Not exist key of topology storage");
			} else {
				// Title and key keep their stored values; only the layout fields are replaced.
				saveInfo.put("sids", sids);
				saveInfo.put("locationInfo", locationInfo);
				saveInfo.put("nodeScale", nodeScale);
				saveInfo.put("isDefaultDisplayName", isDefaultDisplayName);
				// Removing and re-appending moves the entry to the end: updating A in [A,B,C]
				// gives [B,C,A], so readLastLocation then returns A.
				saveList = JSONArrayUtil.remove(saveList, index);
				saveList.put(saveInfo);
			}
		} else {
			// The new key is the current time in milliseconds, stored as a number.
			saveInfo.put("key", System.currentTimeMillis());
			saveInfo.put("title", title);
			saveInfo.put("sids", sids);
			saveInfo.put("locationInfo", locationInfo);
			saveInfo.put("nodeScale", nodeScale);
			saveInfo.put("isDefaultDisplayName", isDefaultDisplayName);

			saveList.put(saveInfo);
		}

		topologyInfo.put("saveList", saveList);
		DomainScopePropertyDB.getInstance((short) 0, "topology").put(userId, topologyInfo.toString().getBytes());
	}

	@Override
	public int readMapConfigTimeMin(String userId) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
		// 60 is returned both when the user has no record and when the record lacks the field.
		int defaultMapConfigTimeMin = 60;

		if(bytes != null){
			JSONObject topologyInfo = new JSONObject(new String(bytes));
			if(topologyInfo.has("mapConfigTimeMin")){
				return topologyInfo.getInt("mapConfigTimeMin");
			}else{
				return defaultMapConfigTimeMin;
			}
		}else{
			return defaultMapConfigTimeMin;
		}
	}

	@Override
	public void saveMapConfigTimeMin(String userId, int mapConfigTimeMin) throws JSONException {
		byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
		JSONObject topologyInfo = null;

		if(bytes != null){
			topologyInfo = new JSONObject(new String(bytes));
		}else{
			// A new object is created only when no record exists; otherwise the existing saveList
			// is kept.
			topologyInfo = new JSONObject();
		}

		topologyInfo.put("mapConfigTimeMin", mapConfigTimeMin);
		DomainScopePropertyDB.getInstance((short) 0, "topology").put(userId, topologyInfo.toString().getBytes());
	}
}
