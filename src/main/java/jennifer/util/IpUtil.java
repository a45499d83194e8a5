package jennifer.util;

import java.net.InetAddress;

public class IpUtil {
	/** "a.b.c.d" for 4 bytes, the IPv6 text for 16; "" for null or any other length. */
	public static String toString(byte[] ip) {
		if (ip == null) {
			return "";
		}
		if (ip.length == 4) {
			return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
		}
		try {
			return InetAddress.getByAddress(ip).getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}
}
