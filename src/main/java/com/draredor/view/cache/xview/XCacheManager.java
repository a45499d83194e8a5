/*
 * Keeps one XCacheQueue and one cached flag per sid in static maps, so all callers share the same
 * state through the single lazily built instance from create. init replaces a sid's queue with an
 * empty one, remove drops both the queue and the flag, and getCount sums queued items.
 */
package com.draredor.view.cache.xview;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class XCacheManager {
    private final static Map<Short, XCacheQueue> cache = new HashMap<Short, XCacheQueue>();
    private final static Map<Short, Boolean> cacheStatus = new HashMap<Short, Boolean>();
    private static XCacheManager instance;

    private XCacheManager() {
    }

    public static XCacheManager create() {
        synchronized (XCacheManager.class) {
            if (instance == null) {
                instance = new XCacheManager();
            }
            return instance;
        }
    }

    public static Map<Short, XCacheQueue> getCache() {
        return cache;
    }

    public XCacheQueue get(short sid) {
        return cache.get(sid);
    }

    public void init(short sid) {
        cache.put(sid, new XCacheQueue());
    }

    /**
     * Sid 0 sums every queue; any other sid needs init first, since get returns null for an
     * unknown sid.
     */
    public long getCount(short sid) {
        if (sid == 0) {
            Set<Short> keys = cache.keySet();
            long total = 0;
            for (short id : keys) {
                total += get(id).getTotalXCount();
            }
            return total;
        } else {
            return get(sid).getTotalXCount();
        }
    }

    public void remove(short sid) {
        cache.remove(sid);
        if (cacheStatus.containsKey(sid)) {
            cacheStatus.remove(sid);
        }
    }

    public void setCacheStatus(short sid, boolean b) {
        cacheStatus.put(sid, b);
    }

    /**
     * A sid that was never flagged, or was removed, reads as not cached.
     */
    public boolean isCached(short sid) {
        if (cacheStatus.containsKey(sid)) {
            return cacheStatus.get(sid);
        }
        return false;
    }

}
