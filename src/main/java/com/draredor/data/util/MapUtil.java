package com.draredor.data.util;

import java.util.Map;

import jennifer.util.Function;

public class MapUtil {
	/**
	 * The value of key, first put there from initial when the map has none.
	 */
	public static <K, V> V getExistOrInitial(Map<K, V> map, K key, Function<K, V> initial) {
		V value = map.get(key);
		if (value == null) {
			value = initial.get(key);
			map.put(key, value);
		}
		return value;
	}
}
