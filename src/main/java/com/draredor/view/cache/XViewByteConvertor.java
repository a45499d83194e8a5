/*
 * Writes single bytes, booleans, numbers and length-prefixed strings to an OutputStream.
 * Fixed-width values go through ByteUtil into the scratch arrays BYTE2, BYTE4 and BYTE8 held by
 * the instance, so each write reuses them. Strings carry a two-byte length, and null and empty
 * strings are both written as a lone zero length.
 */
package com.draredor.view.cache;

import java.io.IOException;
import java.io.OutputStream;

import jennifer.util.ByteUtil;
import jennifer.util.CharSet;

public class XViewByteConvertor  {
	private byte[] BYTE2 = new byte[2];
	private byte[] BYTE4 = new byte[4];
	private byte[] BYTE8 = new byte[8];
	private byte[] SHORT_MAX = new byte[Short.MAX_VALUE];
	private byte OK = (byte) 1;
	private byte NO = (byte) 0;
	
	
	public XViewByteConvertor() {
	}
	
	public void setbyte(OutputStream out, byte b) throws IOException {
		out.write(b);
	}
	public void setbytes(OutputStream out, byte[] b) throws IOException {
		out.write(b);
	}
	public void setboolean(OutputStream out, boolean value) throws IOException {
		setbyte(out, value ? OK : NO);
	}
	public void setdouble(OutputStream out, double value) throws IOException {
		out.write(ByteUtil.setdouble(BYTE8, 0, value));
	}
	public void setstring(OutputStream out, String s) throws IOException {
		if (s == null) { setshort(out, (short) 0); return; }
		if (s.length() == 0) { setshort(out, (short) 0); return; }
		byte[] buf = CharSet.getBytes(s);
		int len = buf.length;
		// 길이는 부호 없는 2바이트로 기록된다
		if (len > 65535) len = 65535;
		// Lengths over 65535 were cut to 65535 just above. The cast keeps only the low 16 bits, so
		// a 65535-byte string writes the same bits as (short) -1, and the body is cut to the same
		// length.
		setshort(out, (short) len);
		out.write(buf, 0, len);
	}
	public void setlong(OutputStream out, long value) throws IOException {
		out.write(ByteUtil.setlong(BYTE8, 0, value));
	}
	public void setint(OutputStream out, int value) throws IOException {
		out.write(ByteUtil.setint(BYTE4, 0, value));
	}
	public void setshort(OutputStream out, short value) throws IOException {
		out.write(ByteUtil.setshort(BYTE2, 0, value));
	}
	
	/**
	 * Same zero-length rule for null and empty as setstring, but the bytes come from the given
	 * XViewStringCache and their length is not capped.
	 */
	public void setcachedstring(OutputStream out, XViewStringCache cache, String s) throws IOException {
		if (s == null) { setshort(out, (short) 0); return; }
		if (s.length() == 0) { setshort(out, (short) 0); return; }
		byte[] b = cache.getCachedByte(s);
		setshort(out, (short) b.length);
		setbytes(out, b);
	}
}
