package jennifer.util;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in UTF-8; null stays null.
 */
public class CharSet {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] getBytes(String s) {
		return s == null ? null : s.getBytes(UTF8);
	}

	public static String getString(byte[] b) {
		return b == null ? null : new String(b, UTF8);
	}

	public static String getString(byte[] b, int offset, int length) {
		return new String(b, offset, length, UTF8);
	}
}
