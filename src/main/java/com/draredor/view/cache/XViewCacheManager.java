/*
 * Tracks, per domain sid, a LinkedBlockingQueue of records and a separate cached flag, both in
 * static HashMaps reached through a lazily created singleton. init replaces any existing queue
 * with an empty one, and get returns null for a sid never initialised. remove drops the queue but
 * leaves the flag as it was set.
 */
package com.draredor.view.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import jennifer.lang.record.IRecord;

/**
 * 도메인 별로 분리된 큐 캐시를 관리한다
 * 도메인의 데이터가 큐 캐시에 존재하는지 아닌지를 판단한다
 */
public class XViewCacheManager {

	private static final Map<Short, Queue<IRecord>> cache;
	private static final Map<Short, Boolean> cacheStatus;
	private static XViewCacheManager instance = null;

	private XViewCacheManager() {

	}

	public static XViewCacheManager create() {
		synchronized (XViewCacheManager.class) {
			if (instance == null) {
				instance = new XViewCacheManager();
			}

			return instance;
		}
	}

	public Queue<IRecord> get(short sid) {
		return cache.get(sid);

	}

	public void init(short sid) {
		cache.put(sid, new LinkedBlockingQueue<IRecord>());
	}

	public void remove(short sid) {
		XViewCacheManager.cache.remove(sid);
	}

	public void setCacheStatus(short sid, boolean b) {
		cacheStatus.put(sid, b);
	}

	/**
	 * An unknown sid reports false instead of unboxing a missing value.
	 */
	public boolean isCached(short sid) {
		if (cacheStatus.containsKey(sid)) {
			return cacheStatus.get(sid);
		} else {
			return false;
		}
	}

	static {
		cache = new HashMap<Short, Queue<IRecord>>();
		cacheStatus = new HashMap<Short, Boolean>();
	};
}
