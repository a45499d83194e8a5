package com.draredor.view.board;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a board location. All comments of one location are stored together as a JSON
 * array of toJSONObject() entries.
 */
public class BoardComment {
	private String key;
	private String location;
	private String writeId;
	private long writeTime;
	private String contents;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getWriteId() {
		return writeId;
	}
	public void setWriteId(String writeId) {
		this.writeId = writeId;
	}
	public long getWriteTime() {
		return writeTime;
	}
	public void setWriteTime(long writeTime) {
		this.writeTime = writeTime;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}

	/**
	 * org.json drops keys whose value is null.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("key", key);
			json.put("location", location);
			json.put("writeId", writeId);
			json.put("writeTime", writeTime);
			json.put("contents", contents);
		} catch (JSONException e) {
		}
		return json;
	}
}
