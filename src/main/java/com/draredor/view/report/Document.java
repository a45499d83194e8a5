/*
 * Holds the metadata of a report document and its content text. toBytes and fromBytes use one
 * fixed field order: key, title, filename, groupId, directoryKey, writerId, an 8-byte time, then
 * updateId. fromBytes treats that last field as optional. toTMAP and fromTMAP move the same eight
 * fields through a TMAP, while toMap also includes data. directoryName and isNotLoaded do not
 * appear in any of these forms.
 */
package com.draredor.view.report;

import java.util.HashMap;
import java.util.Map;

import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.util.ByteUtil;

public class Document {
	private String key;
	private String title;
	private String filename;
	private String groupId;
	private String directoryKey;
	private String directoryName;
	private String writerId;
	/**
	 * Starts as "" so toBytes and toTMAP have a value to encode even when setUpdateId is never
	 * called.
	 */
	private String updateId    = "";
	private long time;
	/**
	 * A plain flag that only its setter changes. No conversion method writes or reads it.
	 */
	private boolean isNotLoaded = false;
	
	/**
	 * Content text that appears only in toMap. toBytes and toTMAP leave it out.
	 */
	private String data;
	
	public boolean isNotLoaded(){
		return isNotLoaded;
	}
	
	public void setIsNotLoaded(boolean isNotLoaded){
		this.isNotLoaded = isNotLoaded;
	}
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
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
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getDirectoryKey() {
		return directoryKey;
	}
	public void setDirectoryKey(String directoryKey) {
		this.directoryKey = directoryKey;
	}
	public String getWriterId() {
		return writerId;
	}
	public void setWriterId(String writerId) {
		this.writerId = writerId;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getUpdateId() {
		return updateId;
	}
	public void setUpdateId(String updateId) {
		this.updateId = updateId;
	}
	/**
	 * The order of writes must match the read order in fromBytes. Moving time or updateId would
	 * make fromBytes read the wrong field at each offset.
	 */
	public byte[] toBytes() {
		byte [] keyBytes       = null;
		byte [] titleBytes     = null;
		byte [] filenameBytes  = null;
		byte [] groupIdBytes   = null;
		byte [] directoryKeyBytes  = null;
		byte [] writerIdBytes  = null;
		byte [] updateIdBytes  = null;
		short length = 0;

		keyBytes = ByteUtil.setstring(this.key);
		length += keyBytes.length;
		titleBytes = ByteUtil.setstring(this.title);
		length += titleBytes.length;
		filenameBytes = ByteUtil.setstring(this.filename);
		length += filenameBytes.length;
		groupIdBytes = ByteUtil.setstring(this.groupId);
		length += groupIdBytes.length;
		directoryKeyBytes = ByteUtil.setstring(this.directoryKey);
		length += directoryKeyBytes.length;
		writerIdBytes = ByteUtil.setstring(this.writerId);
		length += writerIdBytes.length;
		// Space for the time value, which setlong writes as 8 bytes between writerId and updateId.
		length += 8;
		updateIdBytes = ByteUtil.setstring(this.updateId);
		length += updateIdBytes.length;
		
		byte [] dest = new byte[length];
		int offset = 0;
		
		ByteUtil.setbytes(dest, offset, keyBytes);
		offset += (keyBytes.length);
		ByteUtil.setbytes(dest, offset, titleBytes);
		offset += (titleBytes.length);
		ByteUtil.setbytes(dest, offset, filenameBytes);
		offset += (filenameBytes.length);
		ByteUtil.setbytes(dest, offset, groupIdBytes);
		offset += (groupIdBytes.length);
		ByteUtil.setbytes(dest, offset, directoryKeyBytes);
		offset += (directoryKeyBytes.length);
		ByteUtil.setbytes(dest, offset, writerIdBytes);
		offset += (writerIdBytes.length);
		ByteUtil.setlong(dest, offset, this.time);
		offset += 8;
		ByteUtil.setbytes(dest, offset, updateIdBytes);

		return dest;
	}

	/**
	 * Fills this object from buf, starting at offset, and returns it for chaining.
	 */
	public Document fromBytes(byte [] buf, int offset) {
		// A null or empty buffer leaves every field as it was.
		if(buf == null || buf.length == 0){
			return this;
		}
		
		int len = 0;
		
		// Each string field is a two-byte length, masked to 0 to 65535, followed by that many
		// bytes. After reading, offset moves past both.
		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		key = ByteUtil.getstring(buf, offset, len);
		offset += len;

		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		title = ByteUtil.getstring(buf, offset, len);
		offset += len;

		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		filename = ByteUtil.getstring(buf, offset, len);
		offset += len;

		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		groupId = ByteUtil.getstring(buf, offset, len);
		offset += len;

		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		directoryKey = ByteUtil.getstring(buf, offset, len);
		offset += len;

		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		writerId = ByteUtil.getstring(buf, offset, len);
		offset += len;

		// The 8-byte time comes right after writerId.
		time = ByteUtil.getlong(buf, offset);
		offset += 8;

		// updateId is read only when bytes remain after the time field
		if(buf.length > offset){
			// When no bytes remain, updateId keeps its earlier value, which starts as the field
			// default.
			len = (int)ByteUtil.getshort(buf,offset)&0xffff;
			offset += 2;
			updateId = ByteUtil.getstring(buf, offset, len);
		}
		return this;
	}

	/**
	 * Returns time boxed as a Long and includes data. directoryName and isNotLoaded are left out.
	 */
	public Map<String,Object> toMap(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("key", this.key);
		map.put("title",       this.title);
		map.put("filename",    this.filename);
		map.put("groupId",     this.groupId);
		map.put("directoryKey", this.directoryKey);
		map.put("writerId",    this.writerId);
		map.put("updateId",    this.updateId);
		map.put("data",    this.data);
		map.put("time",        this.time);
		return map;
	}
	
	/**
	 * Carries the same eight fields as toBytes, with time wrapped in LONG. fromTMAP expects these
	 * key names.
	 */
	public TMAP toTMAP() {
		TMAP param = new TMAP();
		param.put("key",       new STRING(key));
		param.put("title",     new STRING(title));
		param.put("filename",  new STRING(filename));
		param.put("groupId",   new STRING(groupId));
		param.put("directoryKey", new STRING(directoryKey));
		param.put("writerId",  new STRING(writerId));
		param.put("updateId",  new STRING(updateId));
		param.put("time",      new LONG(time));
		return param;
	}

	/**
	 * Builds a new Document from a TMAP. Its key names must match those written by toTMAP.
	 */
	public static Document fromTMAP(TMAP tmap) {
		Document document = new Document();
		document.setKey(tmap.get("key").getStringValue());
		document.setTitle(tmap.get("title").getStringValue());
		document.setFilename(tmap.get("filename").getStringValue());
		document.setGroupId(tmap.get("groupId").getStringValue());
		document.setDirectoryKey(tmap.get("directoryKey").getStringValue());
		document.setWriterId(tmap.get("writerId").getStringValue());
		document.setUpdateId(tmap.get("updateId").getStringValue());
		// The "time" entry must be a LONG, or this cast throws ClassCastException.
		document.setTime(((LONG)tmap.get("time")).longValue());
		return document;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}
	
}
