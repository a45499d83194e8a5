package com.draredor.data.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jennifer.util.Function;

/**
 * Lists converted element by element, in the source's order.
 */
public class ConvertedList {
	public static <S, T> List<T> create(Collection<S> source, Function<S, T> converter) {
		List<T> r = new ArrayList<T>(source.size());
		for (S s : source) {
			r.add(converter.get(s));
		}
		return r;
	}
}
