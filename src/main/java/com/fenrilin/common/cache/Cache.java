/*
 * Defines the abstract contract of a cache bounded by a maximum size, with an expiration policy
 * and hit and miss counters, and derives a hit ratio from those counters. Subclasses supply
 * storage, eviction and counting. synchronizedCache wraps any cache in a view whose every call
 * locks the view and then delegates to the wrapped cache.
 */
package com.fenrilin.common.cache;

import java.util.Set;

/**
 * A size-bounded cache whose entries expire by an {@link ExpirationPolicy}, counting its hits and
 * misses.
 */
public abstract class Cache<K, V> {

    /**
     * Protected so that subclasses and the synchronized view can read it.
     */
    protected ExpirationPolicy expirationPolicy;

    /**
     * Only stored here; subclasses decide how the bound is enforced.
     */
    private int maxSize;

    protected Cache(int maxSize, ExpirationPolicy expirationPolicy) {
        this.maxSize = maxSize;
        this.expirationPolicy = expirationPolicy;
    }

    public abstract V get(K key);

    public abstract boolean containsKey(K key);

    public abstract Set<K> keySet();

    public abstract V remove(K key);

    public abstract void put(K key, V value);

    public abstract int getSize();

    public abstract void clear();

    public abstract long getTotalHits();

    public abstract long getTotalMisses();

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Hits divided by all look-ups; 0 before the first look-up.
     */
    public double getHitRatio() {
        // For example, 3 hits and 1 miss give 3 / 4 = 0.75. In the synchronized view, the two
        // counters are read in separate locked calls, so they are not read atomically together.
        long total = getTotalHits() + getTotalMisses();
        // The zero check returns 0 instead of the NaN that 0.0 / 0 would give.
        return total == 0 ? 0 : (double) getTotalHits() / total;
    }

    /**
     * A thread-safe view of this cache: every call is synchronized on the view.
     */
    public Cache<K, V> synchronizedCache() {
        // Each call makes a new view with its own lock, so callers must share one view for their
        // calls to exclude each other.
        return new SynchronizedCache<K, V>(this);
    }

    private static final class SynchronizedCache<K, V> extends Cache<K, V> {
        private final Cache<K, V> cache;

        SynchronizedCache(Cache<K, V> cache) {
            // Copies the size and policy into the base fields, but getMaxSize and setMaxSize below
            // delegate to the wrapped cache, so those calls bypass the copied size.
            super(cache.getMaxSize(), cache.expirationPolicy);
            this.cache = cache;
        }

        @Override
        public synchronized V get(K key) {
            return cache.get(key);
        }

        @Override
        public synchronized boolean containsKey(K key) {
            return cache.containsKey(key);
        }

        @Override
        public synchronized Set<K> keySet() {
            // Only the call is locked; iterating the returned set happens after the lock is
            // released.
            return cache.keySet();
        }

        @Override
        public synchronized V remove(K key) {
            return cache.remove(key);
        }

        @Override
        public synchronized void put(K key, V value) {
            cache.put(key, value);
        }

        @Override
        public synchronized int getSize() {
            return cache.getSize();
        }

        @Override
        public synchronized void clear() {
            cache.clear();
        }

        @Override
        public synchronized long getTotalHits() {
            return cache.getTotalHits();
        }

        @Override
        public synchronized long getTotalMisses() {
            return cache.getTotalMisses();
        }

        @Override
        public synchronized int getMaxSize() {
            return cache.getMaxSize();
        }

        @Override
        public synchronized void setMaxSize(int maxSize) {
            cache.setMaxSize(maxSize);
        }

        @Override
        public synchronized Cache<K, V> synchronizedCache() {
            // Returning this keeps repeated wrapping from nesting views.
            return this;
        }

        @Override
        public synchronized String toString() {
            return cache.toString();
        }
    }
}
