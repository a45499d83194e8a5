/*
 * Fetches whois or reverse-IP text for an address or domain in two ways: whois posts the stored
 * credentials and the query as a form to a fixed HTTP endpoint and returns the reply, while
 * getIpInfo calls the ReverseIP or Whois library directly. Every whois call on an instance reuses
 * the credentials set by the constructor or the field defaults. encodeUrl builds the form body
 * that whois writes before it reads the response.
 */
package com.draredor.view.util;

import com.andy.whois.ReverseIP;
import com.andy.whois.Whois;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import jennifer.util.FileUtil;
import jennifer.util.SystemProperty;

public class WhoisHttpClient {

	/**
	 * The no-argument constructor sends these default credentials.
	 */
	private String clientID = "CLIENT_ID_PLACEHOLDER";
	private String password = "PASSWORD_PLACEHOLDER";

	public WhoisHttpClient() {
	}

	public WhoisHttpClient(String clientID, String password) {
		this.clientID = clientID;
		this.password = password;
	}

	public String whois(String ip_or_domain) throws Exception {
		// An empty language string is sent when no language is given.
		return whois("", ip_or_domain);
	}

	/**
	 * Posts form-encoded parameters, each CryptUtil-encrypted before URL encoding, and returns the
	 * response with a line separator after every line, including the last.
	 */
	public String whois(String lang, String ip_or_domain) throws Exception {

		URL url = new URL("http://whois.example/whois.jsp");

		BufferedReader reader = null;
		PrintWriter writer = null;

		try {
			URLConnection connection = url.openConnection();
			// Enabling output makes the HTTP request a POST.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			writer = new PrintWriter(connection.getOutputStream());

			Hashtable<String, String> data = new Hashtable<String, String>();

			data.put("clientID", CryptUtil.encrypt(clientID));
			data.put("passwd", CryptUtil.encrypt(password));
			data.put("lang", CryptUtil.encrypt(lang));
			data.put("ip_or_domain", CryptUtil.encrypt(ip_or_domain));

			writer.print(encodeUrl(data));
			writer.flush();

			// The response is read only after the form body has been flushed.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1024 * 3);

			StringBuffer result = new StringBuffer(1024 * 3);
			String line = null;

			while ((line = reader.readLine()) != null) {
				result.append(line + SystemProperty.line_separator);
			}

			return result.toString();
		} finally {
			// Both streams are closed whether the request returns or throws.
			FileUtil.close(reader);
			FileUtil.close(writer);
		}
	}

	// => All names & values are encoded with URLEncoder.encode().
	private String encodeUrl(Hashtable<String, String> hash) {
		StringBuffer result = new StringBuffer();
		try {
			if (hash == null) {
				throw new IllegalArgumentException("argument is null");
			}

			// Hashtable enumeration order is not insertion order, so the order of parameters in
			// the body is unspecified.
			Enumeration<String> enumeration = hash.keys();
			String key;
			String value;
			// make a parameter format. (name1=value1&name2=value2&...&nameN=valueN)
			boolean isFirst = true;

			while (enumeration.hasMoreElements()) {
				// A '&' goes only between pairs, giving a=1&b=2 with no leading or trailing '&'.
				if (isFirst) {
					isFirst = false;
				} else {
					result.append('&');
				}
				key = enumeration.nextElement();
				value = hash.get(key);

				try {
					// Names and values are percent-encoded as ISO-8859-1 bytes.
					result.append(URLEncoder.encode(key, "8859_1"));
				} catch (Exception e) {
				}
				result.append('=');
				try {
					result.append(URLEncoder.encode(value, "8859_1"));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return result.toString();
	}

	public String getIpInfo(String ip_or_domain) throws Exception {
		String result;
		boolean is_reverse_ip = true;

		for (int i = 0; i < ip_or_domain.length(); i++) {
			char c = ip_or_domain.charAt(i);

			if (('0' <= c && c <= '9') || c == '.') {
				continue;
			} else {
				is_reverse_ip = false;
				break;
			}
		}

		try {
			if (is_reverse_ip) {
				ReverseIP whois = new ReverseIP();
				result = whois.ww_reverse_ip(ip_or_domain.trim());
			} else {
				Whois whois = new Whois();
				result = whois.ww_whois(ip_or_domain.trim());
			}
		} catch (UnknownHostException e) {
			result = "Unknown Host";
		} catch (Exception e) {
			result = "";
		}

		return result;
	}
}
