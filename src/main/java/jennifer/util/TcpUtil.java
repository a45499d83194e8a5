/*
 * Encodes a short through a fresh two-byte buffer at offset 0, or a whole string, with ByteUtil,
 * then writes the bytes in one call.
 */
package jennifer.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a stream in ByteUtil's layout.
 */
public class TcpUtil {
	public static void setshort(OutputStream out, short v) throws IOException {
		out.write(ByteUtil.setshort(new byte[2], 0, v));
	}

	public static void setstring(OutputStream out, String s) throws IOException {
		out.write(ByteUtil.setstring(s));
	}
}
