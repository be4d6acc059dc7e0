package com.fenbetia.wps;

import com.fenbetia.Logger;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache which expires old entries on an LRU (least recently used) basis. Note that
 * similar to LinkedHashMap, this cache is not internally synchronized.
 * <p>
 * Implementation note: a removeEldestEntry handler on the base map jettisons entries beyond the
 * cache capacity.
 * 
 * @param <K> type of a cache key.
 * @param <V> type of a cached object
 */
public class LruCache<K, V> implements Iterable<Map.Entry<K, V>> {
    private final Logger logger = Logger.getLogger(LruCache.class);
    private final Map<K, V> map;
    private int maxSize;
    private int hits, lookups;

    /** Creates a cache with the default capacity of 60. */
    public LruCache() {
        this(60);
    }

    /**
     * Creates a cache with the given maximum capacity.
     * 
     * @param maxSize desired capacity. Must be nonnegative. 0 creates a cache in which all get()s
     *            will fail and all add()s will be no-ops.
     */
    public LruCache(int maxSize) {
        this.maxSize = maxSize;
        // Access-ordered map that drops its eldest entry once it grows beyond maxSize.
        this.map = new LinkedHashMap<K, V>(maxSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
        assert map.size() <= maxSize;
        reset();
    }

    private void reset() {
        hits = lookups = 0;
    }

    // Message strings, kept in masked form.
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 20;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 111;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /** Returns the number of elements currently contained within this cache. */
    public int size() {
        return map.size();
    }

    /** Returns the maximum number of elements contained within this cache. */
    public int maxSize() {
        return maxSize;
    }

    private void recordAccess(V value) {
        if (logger.isDebugEnabled()) {
            boolean hit = (value != null);

            lookups++;
            if (hit) {
                hits++;
            }

            logger.debug(String.format(strings[4], hit ? strings[2] : strings[3], hits,
                                      lookups, 100.0 * hits / lookups));
        }
    }

    /**
     * Adds an entry to this cache.
     * 
     * @param key the key; must not be null.
     * @param value the value; must not be null.
     * @return The previous value associated with a key or null if none.
     */
    public V add(K key, V value) {
        if (key == null) {
            throw new NullPointerException(strings[0]);
        }
        if (value == null) {
            throw new NullPointerException(strings[1]);
        }
        return map.put(key, value);
    }

    /** Removes all elements from this cache. Also resets statistics. */
    public void clear() {
        map.clear();
        reset();
    }

    /**
     * Returns the matching entry or null if none, signifying failure.
     * 
     * @param key the key to look up.
     * @return The value associated with the given key or null if not present.
     */
    public V get(K key) {
        V value = map.get(key);
        recordAccess(value);
        return value;
    }

    /** Bumps a key's priority without looking up its matching value. */
    public void promote(K key) {
        map.get(key);
    }

    /** Returns an iterator yielding this cache's elements from least- to most-recently used. */
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return map.entrySet().iterator();
    }

    /**
     * Removes the entry for a key from this cache if it is present.
     * 
     * @return The previous value associated with this key (or null if there was no mapping for
     *         it).
     */
    public V remove(K key) {
        return map.remove(key);
    }
}
