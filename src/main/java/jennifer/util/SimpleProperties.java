package jennifer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A properties file read as UTF-8 text without escapes: one "key = value" (or "key: value") a
 * line, blanks trimmed; lines starting with # or ! and lines without a separator are skipped.
 * A later line wins over an earlier one with the same key.
 */
public class SimpleProperties {
	private Map<String, String> map = new LinkedHashMap<String, String>();

	public synchronized void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!') {
				continue;
			}
			int eq = line.indexOf('=');
			int colon = line.indexOf(':');
			int sep = eq < 0 ? colon : (colon < 0 ? eq : Math.min(eq, colon));
			if (sep > 0) {
				map.put(line.substring(0, sep).trim(), line.substring(sep + 1).trim());
			}
		}
	}

	public synchronized String getProperty(String key) {
		return map.get(key);
	}

	public synchronized String getProperty(String key, String def) {
		String v = map.get(key);
		return v != null ? v : def;
	}

	/** The value split at commas, each piece trimmed; null when the key is missing. */
	public synchronized String[] getPropertyList(String key) {
		String v = map.get(key);
		if (v == null) {
			return null;
		}
		String[] list = v.split(",");
		for (int i = 0; i < list.length; i++) {
			list[i] = list[i].trim();
		}
		return list;
	}

	public String[] getPropertyList(String key, String[] def) {
		String[] v = getPropertyList(key);
		return v != null ? v : def;
	}

	public synchronized Enumeration<String> keys() {
		return Collections.enumeration(new java.util.ArrayList<String>(map.keySet()));
	}

	public synchronized void clear() {
		map.clear();
	}
}
