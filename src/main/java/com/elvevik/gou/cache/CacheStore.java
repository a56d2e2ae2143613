/*
 * Contract for a size-capped key/value store. Its remove takes a String whatever K is.
 */
package com.elvevik.gou.cache;

public interface CacheStore<K, V> {
    void setMaxSize(long size);

    boolean contains(K key);

    V put(K key, V value);

    V get(K key);

    void remove(String key);

    void clear();

    long size();
}
