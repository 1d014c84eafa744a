package com.fenrilin.common.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class LRUCacheTest {

    @Test
    public void leastRecentlyUsedLeavesFirstAndHitsAreCounted() {
        Cache<String, Integer> cache = LRUCache.synchronizedCache(2, new NoExpirationPolicy());
        cache.put("a", 1);
        cache.put("b", 2);
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("c", 3);
        assertFalse(cache.containsKey("b"));
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(3), cache.get("c"));
        assertEquals(2, cache.getTotalHits());
        assertEquals(1, cache.getTotalMisses());
        assertEquals(2.0 / 3, cache.getHitRatio(), 1e-9);
    }

    @Test
    public void shrinkingDropsTheOldest() {
        LRUCache<String, Integer> cache = new LRUCache<String, Integer>(3);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        cache.get("a");
        cache.setMaxSize(1);
        assertEquals(1, cache.getSize());
        assertTrue(cache.containsKey("a"));
    }

    @Test
    public void expiredEntriesAreGone() throws Exception {
        LRUCache<String, Integer> validFor = new LRUCache<String, Integer>(new ValidForExpirationPolicy(50));
        LRUCache<String, Integer> notAccessed = new LRUCache<String, Integer>(new NotAccessedForExpirationPolicy(50));
        validFor.put("a", 1);
        notAccessed.put("a", 1);
        assertEquals(Integer.valueOf(1), validFor.get("a"));
        Thread.sleep(120);
        assertNull(validFor.get("a"));
        assertNull(notAccessed.get("a"));
        assertEquals(0, validFor.getSize());
        assertEquals(0, notAccessed.getSize());
    }
}
