package com.fenbetia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A map from keys to lists of values. */
@SuppressWarnings("serial")
public class IndexedMap<K, V> extends HashMap<K, List<V>> {
    /** Appends a value to the list of the key. */
    public void add(K key, V value) {
        List<V> list = get(key);
        if (list == null) {
            list = new ArrayList<V>();
            put(key, list);
        }
        list.add(value);
    }

    /** Appends the values of another map to the lists of their keys. */
    public void addAll(IndexedMap<K, V> other) {
        for (Map.Entry<K, List<V>> entry : other.entrySet()) {
            for (V value : entry.getValue()) {
                add(entry.getKey(), value);
            }
        }
    }
}
