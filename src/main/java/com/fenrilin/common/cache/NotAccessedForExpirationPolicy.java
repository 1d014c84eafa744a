/*
 * Expires a key once more than maxNotAccessedFor milliseconds pass since it was last added or
 * found. Example: with 1000 and a last access at 5000, a check at 6000 gives 1000, which is not
 * expired, and a check at 6001 gives 1001, which is expired.
 */
package com.fenrilin.common.cache;

import java.util.HashMap;
import java.util.Map;

public class NotAccessedForExpirationPolicy implements ExpirationPolicy {

    private long maxNotAccessedFor;

    /**
     * Wall-clock time in milliseconds of each key's last put or hit.
     */
    private Map<Object, Long> lastAccessedAtMap = new HashMap<Object, Long>();

    public NotAccessedForExpirationPolicy(long maxNotAccessedFor) {
        this.maxNotAccessedFor = maxNotAccessedFor;
    }

    @Override
    public void entryFound(Object key) {
        // Each hit restarts the idle timer; misses leave it unchanged.
        lastAccessedAtMap.put(key, System.currentTimeMillis());
    }

    @Override
    public void entryNotFound(Object key) {
    }

    @Override
    public void entryAdded(Object key) {
        lastAccessedAtMap.put(key, System.currentTimeMillis());
    }

    @Override
    public void entryRemoved(Object key) {
        // Dropping the record keeps this map the same size as the cache.
        lastAccessedAtMap.remove(key);
    }

    @Override
    public void cacheCleared() {
        lastAccessedAtMap.clear();
    }

    @Override
    public boolean isEntryExpired(Object key) {
        long now = System.currentTimeMillis();
        long lastAccessedAt = lastAccessedAtMap.get(key);
        return (now - lastAccessedAt) > maxNotAccessedFor;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(NotAccessedForExpirationPolicy.class.getName());
        sb.append('[');
        sb.append("maxNotAccessedFor=").append(maxNotAccessedFor);
        sb.append(']');
        return sb.toString();
    }
}
