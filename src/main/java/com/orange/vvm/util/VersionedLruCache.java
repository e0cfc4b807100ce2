/*
 * Wraps an Android LruCache so each stored value records the version counter's reading at the
 * moment it was wrapped. isStale later compares that reading with the counter's current value.
 */
package com.orange.vvm.util;

import android.util.LruCache;

import java.util.concurrent.atomic.AtomicInteger;

public class VersionedLruCache<K, V> {
    private final LruCache<K, VersionedValue<V>> cache;
    /**
     * One counter, starting at 0, is shared by the cache and every wrapper it creates.
     */
    private final AtomicInteger version;

    private VersionedLruCache(LruCache<K, VersionedValue<V>> cache) {
        this.cache = cache;
        this.version = new AtomicInteger(0);
    }

    /**
     * With LruCache's default sizeOf each entry counts as 1, so maxSize is an entry count, and
     * beyond it the least recently used entry is evicted.
     */
    public static <K, V> VersionedLruCache<K, V> withMaxSize(int maxSize) {
        return VersionedLruCache.of(new LruCache<K, VersionedValue<V>>(maxSize));
    }

    public static <K, V> VersionedLruCache<K, V> of(LruCache<K, VersionedValue<V>> cache) {
        return new VersionedLruCache<>(cache);
    }

    public VersionedValue<V> getEntry(K key) {
        return this.cache.get(key);
    }

    public V get(K key) {
        final VersionedValue<V> cached = this.getEntry(key);
        // Because the wrapper is never null, a null V can be stored, and get then cannot tell it
        // from a missing key.
        return (cached == null) ? null : cached.getValue();
    }

    public VersionedValue<V> wrap(V value) {
        return new VersionedValueImpl<V>(value, version);
    }

    public void put(K key, V value) {
        this.cache.put(key, this.wrap(value));
    }

    public static interface VersionedValue<V> {
        public boolean isStale();
        public V getValue();
    }

    private static class VersionedValueImpl<V> implements VersionedValue<V> {
        public final V value;
        private final AtomicInteger counter;
        private final int version;

        public VersionedValueImpl(V value, AtomicInteger counter) {
            this.value = value;
            this.counter = counter;
            this.version = counter.get();
        }

        @Override
        public boolean isStale() {
            // Example: a value wrapped while the counter read 0 becomes stale once the counter
            // reads 1, since 0 != 1.
            return (version != counter.get());
        }

        @Override
        public V getValue() {
            return value;
        }
    }
}
