/*
 * Keeps Cache objects by key in one static HashMap shared through a lazily created singleton. load
 * replaces any cache under the key with a new empty one, and getCache or get return null for an
 * unknown key. Every Cache shares the single static store inside Cache, so caches under different
 * keys still see the same entries.
 */
package com.draredor.view.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache 객체들을 키별로 관리한다
 * @deprecated
 */
@Deprecated 
public class CacheManager {

	private static final Map<Object, Cache> cache;
	private static CacheManager instance = null;

	private CacheManager(){
		
	}

	public static CacheManager create() {
		synchronized (CacheManager.class) {
			if (instance == null) {
				instance = new CacheManager();
			}

			return instance;
		}
	}

	public void load(Object key) {
		CacheManager.put(key, new Cache());
	}

	public Cache getCache(Object key) {
		return cache.get(key);
	}

	public static void put(Object key, Cache cachedObject) {
		cache.put(key, cachedObject);
	}

	/**
	 * @param key
	 *            캐시객체의 Key 값
	 */
	public static void remove(Object key) {
		cache.remove(key);
	}

	static {
		cache = new HashMap<Object, Cache>();
	}

	public Cache get(Object key) {
		return getCache(key);
	}

}
