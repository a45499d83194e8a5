package jennifer.util;

/**
 * Big-endian numbers and length-prefixed UTF-8 strings in byte arrays. A string is an unsigned
 * 2-byte byte count followed by the bytes; null is written as length 0.
 */
public class ByteUtil {
	public static byte[] setshort(byte[] buf, int pos, short v) {
		buf[pos] = (byte) (v >>> 8);
		buf[pos + 1] = (byte) v;
		return buf;
	}

	public static byte[] setint(byte[] buf, int pos, int v) {
		for (int i = 3; i >= 0; i--) {
			buf[pos + i] = (byte) v;
			v >>>= 8;
		}
		return buf;
	}

	public static byte[] setlong(byte[] buf, int pos, long v) {
		for (int i = 7; i >= 0; i--) {
			buf[pos + i] = (byte) v;
			v >>>= 8;
		}
		return buf;
	}

	public static byte[] setdouble(byte[] buf, int pos, double v) {
		return setlong(buf, pos, Double.doubleToLongBits(v));
	}

	public static byte[] setbytes(byte[] buf, int pos, byte[] src) {
		System.arraycopy(src, 0, buf, pos, src.length);
		return buf;
	}

	/** The string with its 2-byte length in front; at most 65535 bytes are kept. */
	public static byte[] setstring(String s) {
		byte[] b = s == null ? new byte[0] : CharSet.getBytes(s);
		int len = Math.min(b.length, 65535);
		byte[] out = new byte[2 + len];
		setshort(out, 0, (short) len);
		System.arraycopy(b, 0, out, 2, len);
		return out;
	}

	public static short getshort(byte[] buf, int pos) {
		return (short) (((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff));
	}

	public static long getlong(byte[] buf, int pos) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (buf[pos + i] & 0xff);
		}
		return v;
	}

	/** The string written by setstring at pos. */
	public static String getstring(byte[] buf, int pos) {
		return getstring(buf, pos + 2, getshort(buf, pos) & 0xffff);
	}

	/** length bytes of UTF-8 text at pos. */
	public static String getstring(byte[] buf, int pos, int length) {
		return CharSet.getString(buf, pos, length);
	}
}
