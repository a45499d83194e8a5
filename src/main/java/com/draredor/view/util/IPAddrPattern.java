package com.draredor.view.util;

/**
 * An address pattern of the openapi_permission_ip setting. Each dot-separated part of the pattern
 * must equal the address's part or be "*"; a "*" as the last part also matches all the parts after
 * it. So "192.168.0.*" and "192.168.*" match 192.168.0.7, and "*" matches every address.
 */
public class IPAddrPattern {
	private final String[] parts;

	public IPAddrPattern(String pattern) {
		this.parts = pattern.trim().split("\\.");
	}

	public boolean match(String ip) {
		if (ip == null) {
			return false;
		}
		String[] ipParts = ip.trim().split("\\.");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("*")) {
				if (i == parts.length - 1) {
					return i < ipParts.length;
				}
			} else if (i >= ipParts.length || !parts[i].equals(ipParts[i])) {
				return false;
			}
		}
		return parts.length == ipParts.length;
	}
}
