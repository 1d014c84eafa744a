/*
 * Keeps a bounded key-value map in least-recently-used order and reports each read and write to an
 * ExpirationPolicy, so entries leave by eviction when the size limit is passed or by expiry when a
 * read finds them stale. The LinkedHashMap runs in access order, so each get or put moves a key to
 * the newest end and iteration starts at the least recently used key. Adds, removals, evictions
 * and clears all reach the policy, which keeps its per-key records in step with the map.
 */
package com.fenrilin.common.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LRUCache<K, V> extends Cache<K, V> {

    /**
     * Counts of get calls that returned a value or returned null; only clear resets them.
     */
    private long totalHits;
    private long totalMisses;

    private Map<K, V> cache;

    /**
     * Defaults to 50 entries and a policy that never expires anything.
     */
    public LRUCache() {
        this(50);
    }

    public LRUCache(int maxSize) {
        this(maxSize, new NoExpirationPolicy());
    }

    public LRUCache(ExpirationPolicy expirationPolicy) {
        this(50, expirationPolicy);
    }

    public LRUCache(int maxSize, ExpirationPolicy expirationPolicy) {
        super(maxSize, expirationPolicy);
        // The third argument, true, selects access order rather than insertion order.
        this.cache = new LinkedHashMap<K, V>(maxSize, 0.75F, true) {
            @Override public boolean removeEldestEntry(Map.Entry<K,V> eldest) {
                // Checked after each put; evicts the eldest entry once size exceeds the max, e.g.
                // max 50 and a 51st put drops the least recently used key. The policy drops its
                // record for the evicted key too.
                boolean evict = size() > getMaxSize();
                if (evict) {
                    expirationPolicy.entryRemoved(eldest.getKey());
                }
                return evict;
            }
        };
    }

    public static <K, V> Cache<K, V> synchronizedCache(int maxSize, ExpirationPolicy expirationPolicy) {
        return new LRUCache<K, V>(maxSize, expirationPolicy).synchronizedCache();
    }

    @Override
    public V get(K key) {
        // This read also marks the entry as recently used, even if it then turns out to be
        // expired.
        V value = cache.get(key);
        if (value != null) {
            // An expired entry is removed, and the policy told, before the call is counted as a
            // miss; a stored null value also counts as a miss.
            if (expirationPolicy.isEntryExpired(key)) {
                remove(key);
                value = null;
            }
        }
        if (value != null) {
            totalHits++;
            expirationPolicy.entryFound(key);
        } else {
            totalMisses++;
            expirationPolicy.entryNotFound(key);
        }
        return value;
    }

    @Override
    public boolean containsKey(K key) {
        // Checks neither expiry nor hit counts, and does not change the access order.
        return cache.containsKey(key);
    }

    @Override
    public Set<K> keySet() {
        // Live view of the map, so it can include expired keys that have not yet been read.
        return cache.keySet();
    }

    @Override
    public V remove(K key) {
        V value = cache.remove(key);
        expirationPolicy.entryRemoved(key);
        return value;
    }

    @Override
    public void put(K key, V value) {
        // An existing non-null value is removed first, so the key goes back in at the newest end;
        // entryAdded then lets the policy restart its timing for the key.
        V v = cache.get(key);
        if (v != null) {
            cache.remove(key);
        }
        cache.put(key, value);
        expirationPolicy.entryAdded(key);
    }

    @Override
    public int getSize() {
        return cache.size();
    }

    @Override
    public void setMaxSize(int maxSize) {
        // The new limit is stored first, so later puts evict against it. Example: 10 entries and a
        // new max of 6 drop the 4 least recently used, starting from the iterator's eldest entry.
        super.setMaxSize(maxSize);
        int size = getSize();
        if (maxSize < size) {
            Iterator<Map.Entry<K, V>> entries = cache.entrySet().iterator();
            for (int i = 0; i < size - maxSize && entries.hasNext(); i++) {
                // The policy drops its record for each entry dropped here.
                expirationPolicy.entryRemoved(entries.next().getKey());
                entries.remove();
            }
        }
    }

    @Override
    public void clear() {
        this.totalHits = 0;
        this.totalMisses = 0;
        cache.clear();
        expirationPolicy.cacheCleared();
    }

    @Override
    public long getTotalHits() {
        return totalHits;
    }

    @Override
    public long getTotalMisses() {
        return totalMisses;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append('[');
        sb.append(cache);
        sb.append(", size=").append(getSize());
        sb.append(", max size=").append(getMaxSize());
        sb.append(", hit ratio=").append(getHitRatio());
        sb.append(", hits=").append(getTotalHits());
        sb.append(", misses=").append(getTotalMisses());
        sb.append(']');
        return sb.toString();
    }
}
