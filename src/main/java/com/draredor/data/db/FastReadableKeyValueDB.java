package com.draredor.data.db;

import com.draredor.data.util.Deserializer;
import com.draredor.data.util.Serializer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every value read or written in memory, so only the first read of a key goes to the
 * store. Writes go to the store and to memory.
 */
public class FastReadableKeyValueDB {
	private final KeyValueDBUsingPropertyDB db;
	private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

	public FastReadableKeyValueDB(KeyValueDBUsingPropertyDB db) {
		this.db = db;
	}

	/**
	 * Returns defaultValue, without caching it, while the key is not stored.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultValue, Deserializer<T> deserializer) {
		Object value = cache.get(key);
		if (value == null) {
			byte[] bytes = db.get(key);
			if (bytes == null) {
				return defaultValue;
			}
			value = deserializer.deserialize(bytes);
			cache.put(key, value);
		}
		return (T) value;
	}

	public <T> void set(String key, T value, Serializer<T> serializer) {
		db.set(key, serializer.serialize(value));
		cache.put(key, value);
	}
}
