/*
 * Stand-in for com.andy.whois.ReverseIP, a whois client that no registry serves. It asks the
 * whois server that Whois names (the "whois.server" and "whois.port" settings) for the record of
 * an IP address, by handing on to commons-net's WhoisClient.
 */
package com.andy.whois;

import java.io.IOException;

public class ReverseIP {

	/**
	 * The server's whois record for a dotted IP address.
	 */
	public String ww_reverse_ip(String ip) throws IOException {
		return Whois.query(ip);
	}
}
