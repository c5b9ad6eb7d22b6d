package com.xiaomi.accountsdk.utils;

import java.util.HashMap;

/**
 * Stand-in for the sign-in SDK's EasyMap: a HashMap whose put can be chained.
 */
public class EasyMap<K, V> extends HashMap<K, V> {
    public EasyMap() {
    }

    public EasyMap(K key, V value) {
        put(key, value);
    }

    public EasyMap<K, V> easyPut(K key, V value) {
        put(key, value);
        return this;
    }
}
