/*
 * Stand-in for com.andy.whois.Whois, a whois client that no registry serves. It asks a whois
 * server over the whois protocol by handing on to commons-net's WhoisClient. The server is a
 * setting: the system properties "whois.server" (host, WhoisClient.DEFAULT_HOST if unset) and
 * "whois.port" (43 if unset), so that runs and tests point it at a server on loopback.
 */
package com.andy.whois;

import java.io.IOException;

import org.apache.commons.net.whois.WhoisClient;

public class Whois {

	public static final String SERVER_PROPERTY = "whois.server";
	public static final String PORT_PROPERTY = "whois.port";

	/**
	 * The server's whois record for a domain name. An unknown server host throws
	 * UnknownHostException.
	 */
	public String ww_whois(String domain) throws IOException {
		return query(domain);
	}

	static String query(String text) throws IOException {
		WhoisClient client = new WhoisClient();
		client.setConnectTimeout(10000);
		client.setDefaultTimeout(10000);
		client.connect(System.getProperty(SERVER_PROPERTY, WhoisClient.DEFAULT_HOST),
				Integer.getInteger(PORT_PROPERTY, WhoisClient.DEFAULT_PORT));
		try {
			return client.query(text);
		} finally {
			client.disconnect();
		}
	}
}
