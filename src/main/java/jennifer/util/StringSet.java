package jennifer.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of strings; put drops duplicates.
 */
public class StringSet {
	private final Set<String> set;

	public StringSet(int initialCapacity, float loadFactor) {
		set = new LinkedHashSet<String>(initialCapacity, loadFactor);
	}

	public synchronized boolean put(String value) {
		return set.add(value);
	}

	public synchronized boolean contains(String value) {
		return set.contains(value);
	}

	public synchronized Enumeration<String> elements() {
		return Collections.enumeration(new java.util.ArrayList<String>(set));
	}
}
