/*
 * Models a board article and converts it to and from three forms: a packed byte array, a map and
 * JSON text. The byte form is key, title, groupId, writeId, description and files as
 * length-prefixed strings in that order, followed by writeTime and updateTime as 8-byte longs, and
 * toBytes and fromBytes must keep that exact order. isWrite and isModify are worked out from
 * whether the key is set.
 */
package com.draredor.view.board;

import java.util.HashMap;
import java.util.Map;

import jennifer.util.ByteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardArticle {
	private String key;
	private String title;
	private String description;
	private String groupId;
	private String writeId;
	private long writeTime;
	private long updateTime;
	private String files;
	private String mode;
	/**
	 * isModify never reads this flag; it answers from the key alone, so setModify does not change
	 * what isModify returns.
	 */
	private boolean modify;
	public String getFiles() {
		return files;
	}
	public void setFiles(String files) {
		this.files = files;
	}
	public void setModify(boolean modify) {
		this.modify = modify;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public byte[] toBytes(){
		byte[] dest = null;
		byte[] keybytes = null;
		byte[] titlebytes = null;
		byte[] groupIdbytes = null;
		byte[] writeIdbytes = null;
		byte[] descriptionbytes = null;
		byte[] filesbytes = null;
		
		
		int totaltokensize = 0;		
		
		/*
		keyLen(2)
		key
		titleLen(2)
		title
		groupIdLen(2)
		groupId
		writeIdLen(2)
		writeId
		descriptionLen(2)
		description
		filesLen(2)
		files
		writeTime(8)
		updateTime(8)
		*/
		
		// 1. calculate length
		keybytes = ByteUtil.setstring(key);
		// The total adds only each setstring result's length and never a separate 2 bytes per
		// length field, so the layout in the block comment depends on each encoding already
		// carrying the length prefix that fromBytes reads back.
		totaltokensize += keybytes.length;
		
		titlebytes = ByteUtil.setstring(title);
		totaltokensize += titlebytes.length;
		
		groupIdbytes = ByteUtil.setstring(groupId);
		totaltokensize += groupIdbytes.length;
		
		writeIdbytes = ByteUtil.setstring(writeId);
		totaltokensize += writeIdbytes.length;
		
		descriptionbytes = ByteUtil.setstring(description);
		totaltokensize += descriptionbytes.length;
		
		filesbytes = ByteUtil.setstring(files);
		totaltokensize += filesbytes.length;
		
		// Two longs of 8 bytes each for writeTime and updateTime; for example, if the six string
		// encodings come to 40 bytes, dest is 56 bytes long.
		totaltokensize += 8;
		totaltokensize += 8;
		
		dest = new byte[totaltokensize];
		int pos = 0;
		// Fields are copied in the same order fromBytes reads them, with pos advanced by each
		// block's length so the blocks sit back to back.
		ByteUtil.setbytes(dest, pos, keybytes);
		pos += keybytes.length;
		ByteUtil.setbytes(dest, pos, titlebytes);
		pos += titlebytes.length;
		ByteUtil.setbytes(dest, pos, groupIdbytes);
		pos += groupIdbytes.length;
		ByteUtil.setbytes(dest, pos, writeIdbytes);
		pos += writeIdbytes.length;
		ByteUtil.setbytes(dest, pos, descriptionbytes);
		pos += descriptionbytes.length;
		ByteUtil.setbytes(dest, pos, filesbytes);
		pos += filesbytes.length;
		ByteUtil.setlong(dest, pos, writeTime);
		pos += 8;
		ByteUtil.setlong(dest, pos, updateTime);
		pos += 8;
		
		return dest;
	}

	/**
	 * Reads the fields into this object starting at offset pos and returns this; on a null or
	 * empty array it returns at once, keeping whatever values the object already held. The
	 * advanced offset stays local, so a caller reading several records in a row cannot learn from
	 * this method where the next one starts.
	 */
	public BoardArticle fromBytes(byte[] ba, int pos){
		if(ba == null || ba.length == 0)
			return this;

		int stringLength = 0;
		
		
		// Masking with 0xffff reads the 2-byte length as unsigned, so the stored short -1 (0xFFFF)
		// gives 65535 rather than -1 and lengths range from 0 to 65535.
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.key = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.title = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.groupId = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.writeId = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.description = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.files = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		// Both timestamps follow all six strings, so a wrong string length earlier shifts these
		// reads onto the wrong bytes.
		this.writeTime = ByteUtil.getlong(ba, pos);
		pos += 8;
		this.updateTime = ByteUtil.getlong(ba, pos);
		pos += 8;
		return this;
	}

	/**
	 * A HashMap keeps null fields as entries with null values, and the times go in boxed as Long;
	 * mode and modify are left out here, as they are in the byte and JSON forms.
	 */
	public Map<String, Object> toMap(){
		Map<String, Object> m = new HashMap<>();
		m.put("key", key);
		m.put("title", title);
		m.put("groupId", groupId);
		m.put("writeId", writeId);
		m.put("description", description);
		m.put("files", files);
		m.put("writeTime", writeTime);
		m.put("updateTime", updateTime);
		return m;
	}
	
	
	@Override
	public String toString(){
		// With org.json, putting a null value removes the key, so null fields are left out of the
		// JSON text, unlike toMap, which keeps them as null entries.
		JSONObject param = new JSONObject();
		try {
			param.put("key", key);
			param.put("title", title);
			param.put("groupId", groupId);
			param.put("writeId", writeId);
			param.put("description", description);
			param.put("files", files);
			param.put("writeTime", writeTime);
			param.put("updateTime", updateTime);

		} catch (JSONException e) {
		}
		return param.toString();
	}
	
	public boolean isModify(){
		return !isWrite();
	}

	/**
	 * True when the key is null or empty; for example, with key "a1" isWrite is false and isModify
	 * is true.
	 */
	public boolean isWrite(){
		return this.getKey() == null || this.getKey().equals("");
	}

}
