package com.draredor.view.cache;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * @see Element
 */
@Deprecated 
public class Cache {

    /**
     * Static, so every Cache instance shares this one map, and a key put through one Cache can be
     * read or removed through any other.
     */
    private static ConcurrentMap<Object, Element> store = new ConcurrentHashMap<>();

    /**
     * @see CacheManager#getCache(Object)
     * @see #put(Element)
     * @see #remove(Object)
     * @see #get(Object)
     */
    public Cache() {

    }

    /**
     * Serializable 키로 조회한다.
     */
    public final Element get(Serializable key) {
        return get((Object) key);
    }

    public final Element get(Object key) {
        return store.get(key);
    }

    /**
     * Stored under the element's own key, replacing and returning any earlier element with that
     * key. Expiry is never checked here or in get, so callers must test isExpired.
     */
    public final Element put(Element element) {
        return store.put(element.getKey(), element);
    }

    /**
     * java.util.concurrent.ConcurrentHashMap#remove() 함수
     * 
     * @see ConcurrentHashMap#remove(Object)
     * @param key
     */
    public final void remove(Object key) {
        this.store.remove(key);
    }

}
