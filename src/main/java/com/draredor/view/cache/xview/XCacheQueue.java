/*
 * Buffers XViewCacheList batches for one sid in two queues. add appends to the current queue and,
 * past 50 entries, shifts the oldest entry into the old queue, recording the newest end time of
 * each queue. searchOld uses the old queue's end time to skip it for later times, and rangeValid
 * trims expired entries from the front of both queues.
 */
package com.draredor.view.cache.xview;

import com.draredor.view.cache.XViewCacheList;

import java.util.Iterator;

public class XCacheQueue {
    private LinkedBlockingQueue2<XViewCacheList> oldCache = new LinkedBlockingQueue2<XViewCacheList>();
    private LinkedBlockingQueue2<XViewCacheList> currentCache = new LinkedBlockingQueue2<XViewCacheList>();

    private final static int MAX_CURRENT_COUNT = 50;

    private long oldCacheLastEndTime;
    private long currentCacheLastEndTime;

    public long getCurrentCacheLastEndTime() {
        return currentCacheLastEndTime;
    }

    public long getOldXTotalCount() {

        int total = 0;
        for (XViewCacheList x : oldCache) {
            total += x.getList().size();
        }

        return total;
    }

    public long getCurrentXTotalCount() {
        long total = 0;
        for (XViewCacheList x : currentCache) {
            total += x.getList().size();
        }

        return total;
    }

    public long getTotalXCount() {
        return getOldXTotalCount() + getCurrentXTotalCount();
    }

    public int getOldCount() {
        return oldCache.size();
    }

    public int getCurrentCount() {
        return currentCache.size();
    }

    /**
     * Returns null when the old queue's last end time is positive and before time. With 1000
     * recorded, time 1500 gives null and time 900 gives the queue. A value of 0 means nothing has
     * moved yet, so the queue is returned.
     */
    public LinkedBlockingQueue2<XViewCacheList> searchOld(long time) {
        if (oldCacheLastEndTime > 0 && oldCacheLastEndTime < time)
            return null;

        return oldCache;
    }

    /**
     * Ignores time and returns the current queue.
     */
    public LinkedBlockingQueue2<XViewCacheList> searchCurrent(long time) {
        return currentCache;
    }

    public void add(XViewCacheList item) {
        currentCache.add(item);
        currentCacheLastEndTime = item.getEndTime();

        // overflow of the current queue moves the oldest entry to the old queue
        if (getCurrentCount() > MAX_CURRENT_COUNT) {
            XViewCacheList list = currentCache.remove();
            oldCache.add(list);
            oldCacheLastEndTime = list.getEndTime();
        }
    }

    public int size() {
        return getOldCount() + getCurrentCount();
    }

    /**
     * Stops at the first entry that ends at or after dist, so the entries must be in end-time
     * order. Each expired entry is cleared after it is taken off the queue.
     */
    public void remove(LinkedBlockingQueue2<XViewCacheList> queue, long dist) {
        XViewCacheList cacheList;
        Iterator<XViewCacheList> iterator = queue.iterator();

        while (iterator.hasNext()) {
            cacheList = iterator.next();
            if (cacheList.getEndTime() < dist) {
                queue.remove();
                cacheList.clear();
                cacheList = null;
            } else
                break;
        }
    }

    public void rangeValid(long dist) {
        remove(oldCache, dist);
        remove(currentCache, dist);
    }
}
