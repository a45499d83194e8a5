package jennifer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A synchronized map from String keys to values.
 */
public class StringKeyHashtable {
	private final Map<String, Object> map = new HashMap<String, Object>();

	public synchronized Object put(String key, Object value) {
		return map.put(key, value);
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}

	public synchronized Object remove(String key) {
		return map.remove(key);
	}
}
