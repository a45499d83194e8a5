package com.draredor.view.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import jennifer.util.CharSet;

/**
 * Keeps the encoded bytes of up to max strings, dropping the least recently used one beyond that,
 * so repeated names (e.g. application names) are encoded once.
 */
public class XViewStringCache {
	private final Map<String, byte[]> cache;

	public XViewStringCache(final int max) {
		this.cache = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
				return size() > max;
			}
		};
	}

	public synchronized byte[] getCachedByte(String s) {
		byte[] b = cache.get(s);
		if (b == null) {
			b = CharSet.getBytes(s);
			cache.put(s, b);
		}
		return b;
	}
}
