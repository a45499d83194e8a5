/*
 * Static helpers that copy a primitive array into a new boxed list or set, or a collection of
 * Integer into a new int array; lists keep the array's order.
 */
package com.draredor.data.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jennifer.lang.INTS;

/**
 * Between primitive arrays and collections of their boxed values.
 */
public class TypeConverter {
	public static int[] toIntArray(Collection<Integer> values) {
		int[] r = new int[values.size()];
		int i = 0;
		for (Integer v : values) {
			// Array order follows the collection's iteration order; a null element fails when
			// unboxed.
			r[i++] = v;
		}
		return r;
	}

	public static List<Short> toList(short[] values) {
		List<Short> r = new ArrayList<Short>(values.length);
		for (short v : values) {
			r.add(v);
		}
		return r;
	}

	public static List<Byte> toList(byte[] values) {
		List<Byte> r = new ArrayList<Byte>(values.length);
		for (byte v : values) {
			r.add(v);
		}
		return r;
	}

	public static Set<Integer> toSet(int[] values) {
		// Duplicates collapse and order is not kept, e.g. {1, 1, 2} gives a set of two.
		Set<Integer> r = new HashSet<Integer>();
		for (int v : values) {
			r.add(v);
		}
		return r;
	}

	public static Set<Integer> toSet(INTS values) {
		return toSet(values.value);
	}
}
