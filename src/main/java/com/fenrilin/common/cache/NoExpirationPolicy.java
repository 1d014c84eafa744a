/*
 * An expiration policy that keeps no state and never reports an entry as expired. With it,
 * LRUCache entries leave only through eviction, removal or clear.
 */
package com.fenrilin.common.cache;

public class NoExpirationPolicy implements ExpirationPolicy {
    @Override
    public void entryFound(Object key) {
    }

    @Override
    public void entryNotFound(Object key) {
    }

    @Override
    public void entryAdded(Object key) {
    }

    @Override
    public void entryRemoved(Object key) {
    }

    @Override
    public void cacheCleared() {
    }

    @Override
    public boolean isEntryExpired(Object key) {
        // Fixed answer, so LRUCache.get never drops an entry for age.
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(NoExpirationPolicy.class.getName());
        sb.append('[');
        sb.append(']');
        return sb.toString();
    }
}
