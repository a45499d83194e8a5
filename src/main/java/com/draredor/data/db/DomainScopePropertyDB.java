package com.draredor.data.db;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One PropertyDB per domain and store name, kept for the life of the process. The store lives in
 * the folder DBConf.db_path/property/domain/name.
 */
public class DomainScopePropertyDB {
	private static final ConcurrentHashMap<String, PropertyDB> instances = new ConcurrentHashMap<String, PropertyDB>();

	public static PropertyDB getInstance(short domain, String name) {
		String path = "property/" + domain + "/" + name;
		PropertyDB db = instances.get(path);
		if (db == null) {
			instances.putIfAbsent(path, new PropertyDB(path));
			db = instances.get(path);
		}
		return db;
	}
}
