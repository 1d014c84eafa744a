/*
 * Tests the LRU cache's eviction order, its hit and miss counting, shrinking, and time-based
 * expiry. A policy subclass records the keys the cache reports as removed, so the tests can check
 * the order of evictions.
 */
package com.fenrilin.common.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LRUCacheTest {

    /** Records the keys that the cache tells its policy are removed. */
    private static class RemovalsPolicy extends NoExpirationPolicy {
        final List<Object> removed = new ArrayList<Object>();

        @Override
        public void entryRemoved(Object key) {
            removed.add(key);
        }
    }

    @Test
    public void leastRecentlyUsedLeavesFirstAndHitsAreCounted() {
        RemovalsPolicy policy = new RemovalsPolicy();
        Cache<String, Integer> cache = LRUCache.synchronizedCache(2, policy);
        cache.put("a", 1);
        cache.put("b", 2);
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("c", 3);
        assertFalse(cache.containsKey("b"));
        // With capacity 2, reading a made it the most recently used entry, so adding c evicted b.
        assertEquals(Arrays.asList("b"), policy.removed);
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(3), cache.get("c"));
        assertEquals(2, cache.getTotalHits());
        assertEquals(1, cache.getTotalMisses());
        // The hits are the gets of a and c and the miss is the get of b, giving a ratio of 2/3;
        // the containsKey call is not counted.
        assertEquals(2.0 / 3, cache.getHitRatio(), 1e-9);
    }

    @Test
    public void shrinkingDropsTheOldest() {
        RemovalsPolicy policy = new RemovalsPolicy();
        LRUCache<String, Integer> cache = new LRUCache<String, Integer>(3, policy);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        cache.get("a");
        // After a is read, the order from oldest is b, c, a, so shrinking to one entry removes b
        // and then c.
        cache.setMaxSize(1);
        assertEquals(1, cache.getSize());
        assertTrue(cache.containsKey("a"));
        assertEquals(Arrays.asList("b", "c"), policy.removed);
    }

    @Test
    public void expiredEntriesAreGone() throws Exception {
        LRUCache<String, Integer> validFor = new LRUCache<String, Integer>(new ValidForExpirationPolicy(50));
        LRUCache<String, Integer> notAccessed = new LRUCache<String, Integer>(new NotAccessedForExpirationPolicy(50));
        validFor.put("a", 1);
        notAccessed.put("a", 1);
        assertEquals(Integer.valueOf(1), validFor.get("a"));
        // Sleeping for 120 ms outlasts both 50 ms limits.
        Thread.sleep(120);
        assertNull(validFor.get("a"));
        assertNull(notAccessed.get("a"));
        assertEquals(0, validFor.getSize());
        assertEquals(0, notAccessed.getSize());
    }
}
