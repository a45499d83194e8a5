/*
 * Carries a directory key and name and converts them to and from a byte array and a TMAP. The byte
 * form holds key and then name, and fromBytes reads them back in that same order.
 */
package com.draredor.view.report;

import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.util.ByteUtil;

public class Directory {
	private String key;
	private String name;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes the encoded key first and the encoded name second. The array length is the sum of the
	 * two encoded lengths, with no extra header.
	 */
	public byte[] toBytes() {
		byte [] keyBytes       = null;
		byte [] nameBytes      = null;
		short length = 0;

		keyBytes = ByteUtil.setstring(this.key);
		length += keyBytes.length;
		nameBytes = ByteUtil.setstring(this.name);
		length += nameBytes.length;
		
		byte [] dest = new byte[length];
		int offset = 0;
		
		ByteUtil.setbytes(dest, offset, keyBytes);
		offset += (keyBytes.length);
		ByteUtil.setbytes(dest, offset, nameBytes);

		return dest;
	}

	/**
	 * Fills this object and returns it. Each string is read as a two-byte length followed by that
	 * many bytes. Masking with 0xffff turns the length into 0 to 65535, so prefix bytes 0xFF 0xFF
	 * mean 65535 rather than -1.
	 */
	public Directory fromBytes(byte [] buf, int offset) {
		int len = 0;

		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		key = ByteUtil.getstring(buf, offset, len);
		offset += len;

		len = (int)ByteUtil.getshort(buf, offset)&0xffff;
		offset += 2;
		name = ByteUtil.getstring(buf, offset, len);

		return this;
	}

	public TMAP toTMAP() {
		TMAP param = new TMAP();
		param.put("key",       new STRING(key));
		param.put("name",      new STRING(name));
		return param;
	}

	/**
	 * Builds a new Directory from the "key" and "name" entries.
	 */
	public static Directory fromTMAP(TMAP tmap) {
		Directory dir = new Directory();
		dir.setKey(tmap.get("key").getStringValue());
		dir.setName(tmap.get("name").getStringValue());

		return dir;
	}

}
