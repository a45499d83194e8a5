package com.draredor.data.db;

/**
 * Key/value access to the entries of one PropertyDB.
 */
public class KeyValueDBUsingPropertyDB {
	private final PropertyDB db;

	public KeyValueDBUsingPropertyDB(PropertyDB db) {
		this.db = db;
	}

	public byte[] get(String key) {
		return db.get(key);
	}

	public void set(String key, byte[] value) {
		db.put(key, value);
	}
}
