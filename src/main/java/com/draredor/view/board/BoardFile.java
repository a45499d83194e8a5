/*
 * Models a file attached to a board article and packs it into a byte array or prints it as JSON.
 * The byte form is key, contentType, name and originalName as length-prefixed strings in that
 * order, then size as an 8-byte long, and fromBytes must read them back in the same order that
 * toBytes writes them.
 */
package com.draredor.view.board;

import jennifer.util.ByteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardFile {
	private String key;
	private String contentType;
	private long size;
	private String name;
	private String originalName;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOriginalName() {
		return originalName;
	}
	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}
	
	public byte[] toBytes(){
		byte[] dest = null;
		byte[] keybytes = null;
		byte[] contentTypebytes = null;
		byte[] namebytes = null;
		byte[] originalNamebytes = null;
		
		int totaltokensize = 0;		
		
		/*
		keyLen(2)
		key
		contentTypeLen(2)
		contentType
		nameLen(2)
		name
		originalNameLen(2)
		originalName
		size(8)
		*/
		
		// 1. calculate length
		keybytes = ByteUtil.setstring(key);
		// As in BoardArticle, no separate bytes are counted for the length fields, so each
		// setstring result must already hold its own prefix.
		totaltokensize += keybytes.length;
		
		contentTypebytes = ByteUtil.setstring(contentType);
		totaltokensize += contentTypebytes.length;
		
		namebytes = ByteUtil.setstring(name);
		totaltokensize += namebytes.length;
		
		originalNamebytes = ByteUtil.setstring(originalName);
		totaltokensize += originalNamebytes.length;
		
		// Adds the 8 bytes for size; for example, string encodings totalling 30 bytes give a
		// 38-byte array.
		totaltokensize += 8;
		
		dest = new byte[totaltokensize];
		
		int pos = 0;
		ByteUtil.setbytes(dest, pos, keybytes);
		pos += keybytes.length;
		ByteUtil.setbytes(dest, pos, contentTypebytes);
		pos += contentTypebytes.length;
		ByteUtil.setbytes(dest, pos, namebytes);
		pos += namebytes.length;
		ByteUtil.setbytes(dest, pos, originalNamebytes);
		pos += originalNamebytes.length;
		// size is written last, after all four strings.
		ByteUtil.setlong(dest, pos, size);
		pos += 8;
		
		
		return dest;
	}

	/**
	 * Returns this unchanged for a null or empty array; otherwise it fills the fields starting at
	 * pos, and the offset reached is not handed back to the caller.
	 */
	public BoardFile fromBytes(byte[] ba, int pos){
		if(ba == null || ba.length == 0)
			return this;

		int stringLength = 0;
		
		
		// The 0xffff mask makes each length unsigned, from 0 to 65535.
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.key = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.contentType = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.name = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		stringLength = ByteUtil.getshort(ba, pos) & 0xffff;
		pos += 2;
		this.originalName = ByteUtil.getstring(ba, pos, stringLength);
		pos += stringLength;
		
		// size is the final field, so pos is not advanced after reading it.
		this.size = ByteUtil.getlong(ba, pos);
		
		return this;
	}
	
	@Override
	public String toString(){
		// org.json drops any key whose value is null, so a null field does not appear in the text,
		// and a caught JSONException leaves only the keys put before it.
		JSONObject param = new JSONObject();
		try {
			param.put("key", key);
			param.put("contentType", contentType);
			param.put("name", name);
			param.put("originalName", originalName);
			param.put("size", size);
		} catch (JSONException e) {
		}
		return param.toString();
	}
	
}
