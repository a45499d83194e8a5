/*
 * Maps session keys to processors with lazy expiry: only put sweeps out entries idle longer than
 * SESSION_IDLE_LIMIT, while getOrNull refreshes an entry's access time. An expired entry stays,
 * and is still returned by getOrNull, until the next put runs its sweep.
 */
package com.draredor.data.command;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the processors of the open search sessions by session key. A session not asked for
 * during SESSION_IDLE_LIMIT is dropped.
 */
public class SearchSessionKeeper<T, E extends Exception> {
	static final long SESSION_IDLE_LIMIT = 10 * 60 * 1000L;

	private final Map<String, Entry<T, E>> sessions = new ConcurrentHashMap<String, Entry<T, E>>();

	public static <T, E extends Exception> SearchSessionKeeper<T, E> create() {
		return new SearchSessionKeeper<T, E>();
	}

	public void put(String key, PartialResponseProcessor<T, E> processor) {
		long now = System.currentTimeMillis();
		for (Iterator<Entry<T, E>> i = sessions.values().iterator(); i.hasNext();) {
			// Strictly greater, so an entry idle exactly 600000 ms survives this sweep.
			if (now - i.next().lastAccess > SESSION_IDLE_LIMIT) {
				i.remove();
			}
		}
		// A key already present gets the new processor and a fresh access time.
		sessions.put(key, new Entry<T, E>(processor, now));
	}

	public PartialResponseProcessor<T, E> getOrNull(String key) {
		Entry<T, E> e = sessions.get(key);
		if (e == null) {
			return null;
		}
		// lastAccess is volatile, so this refresh is seen by a sweep running in another thread.
		e.lastAccess = System.currentTimeMillis();
		return e.processor;
	}

	private static class Entry<T, E extends Exception> {
		final PartialResponseProcessor<T, E> processor;
		volatile long lastAccess;

		Entry(PartialResponseProcessor<T, E> processor, long lastAccess) {
			this.processor = processor;
			this.lastAccess = lastAccess;
		}
	}
}
