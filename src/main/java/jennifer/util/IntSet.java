package jennifer.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of ints; put drops duplicates, toArray keeps the order of first insertion.
 */
public class IntSet {
	private final Set<Integer> set;

	public IntSet(int initialCapacity, float loadFactor) {
		set = new LinkedHashSet<Integer>(initialCapacity, loadFactor);
	}

	public boolean put(int value) {
		return set.add(value);
	}

	public int size() {
		return set.size();
	}

	public int[] toArray() {
		int[] a = new int[set.size()];
		int i = 0;
		for (Integer v : set) {
			a[i++] = v.intValue();
		}
		return a;
	}
}
