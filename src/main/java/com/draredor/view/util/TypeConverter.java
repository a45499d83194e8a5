/*
 * Copies a set of Integers into an INTS of the same size, in the set's iteration order.
 */
package com.draredor.view.util;

import java.util.Set;

import jennifer.lang.INTS;

public class TypeConverter {
	public static INTS toINTS(Set<Integer> values) {
		INTS r = new INTS(values.size());
		int index = 0;
		for (Integer integer : values) {
			int v = integer.intValue();
			r.set(index++, v);
		}
		return r;
	}
}
