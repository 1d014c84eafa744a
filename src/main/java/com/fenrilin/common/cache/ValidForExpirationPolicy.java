/*
 * Expires a key once more than maxValidFor milliseconds pass since it was put, however often it is
 * read. Example: with 1000 and a put at 2000, a read at 3001 finds it expired.
 */
package com.fenrilin.common.cache;

import java.util.HashMap;
import java.util.Map;

public class ValidForExpirationPolicy implements ExpirationPolicy {

    private long maxValidFor;

    /**
     * Wall-clock time in milliseconds of each key's latest put.
     */
    private Map<Object, Long> createdAtMap = new HashMap<Object, Long>();

    public ValidForExpirationPolicy(long maxValidFor) {
        this.maxValidFor = maxValidFor;
    }

    @Override
    public void entryFound(Object key) {
    }

    @Override
    public void entryNotFound(Object key) {
    }

    @Override
    public void entryAdded(Object key) {
        // A repeated put of the same key restarts its age; reads never do.
        createdAtMap.put(key, System.currentTimeMillis());
    }

    @Override
    public void entryRemoved(Object key) {
        createdAtMap.remove(key);
    }

    @Override
    public void cacheCleared() {
        createdAtMap.clear();
    }

    @Override
    public boolean isEntryExpired(Object key) {
        long now = System.currentTimeMillis();
        long createdAt = createdAtMap.get(key);
        return (now - createdAt) > maxValidFor;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(ValidForExpirationPolicy.class.getName());
        sb.append('[');
        sb.append("maxValidFor=").append(maxValidFor);
        sb.append(']');
        return sb.toString();
    }
}
