package com.fenrilin.common.cache;

/**
 * Callbacks a cache makes so a policy can track per-key state; isEntryExpired decides whether a
 * stored entry is served.
 */
public interface ExpirationPolicy {
    void entryFound(Object key); // cache found the entry
    void entryNotFound(Object key); // cache access was a miss
    void entryAdded(Object key); // cache put operation
    void entryRemoved(Object key); // cache remove operation
    void cacheCleared(); // clear cache operation
    boolean isEntryExpired(Object key);
}
