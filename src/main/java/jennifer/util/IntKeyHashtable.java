package jennifer.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A synchronized map from int keys to values.
 */
public class IntKeyHashtable {
	private final Map<Integer, Object> map;

	public IntKeyHashtable() {
		this(16, 0.75f);
	}

	public IntKeyHashtable(int initialCapacity, float loadFactor) {
		map = new HashMap<Integer, Object>(initialCapacity, loadFactor);
	}

	public synchronized Object put(int key, Object value) {
		return map.put(key, value);
	}

	public synchronized Object get(int key) {
		return map.get(key);
	}

	public synchronized Object remove(int key) {
		return map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized int size() {
		return map.size();
	}

	/** The keys at the time of the call. */
	public synchronized IntEnumeration keys() {
		final int[] keys = new int[map.size()];
		Iterator<Integer> it = map.keySet().iterator();
		for (int i = 0; it.hasNext(); i++) {
			keys[i] = it.next().intValue();
		}
		return new IntEnumeration() {
			private int i = 0;

			public boolean hasMoreInt() {
				return i < keys.length;
			}

			public int nextInt() {
				return keys[i++];
			}
		};
	}
}
