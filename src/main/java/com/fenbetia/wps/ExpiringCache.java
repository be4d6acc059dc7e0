package com.fenbetia.wps;

import com.fenbetia.LogState;
import com.fenbetia.Pair;

import java.util.Iterator;
import java.util.Map;

/** An {@link LruCache} whose entries expire a fixed time after they were added. */
final class ExpiringCache<K, V> extends LruCache<K, Pair<V, LogState>> {
    private final long expireDelta;

    /** @param expireDelta how long an entry is kept, in milliseconds */
    ExpiringCache(long expireDelta) {
        this.expireDelta = expireDelta;
    }

    /** Adds an entry made at {@code time}. */
    void add(K key, V value, LogState time) {
        add(key, Pair.of(value, time));
    }

    /** Removes the entries that are older than the expiry time at {@code now}. */
    void expire(LogState now) {
        for (Iterator<Map.Entry<K, Pair<V, LogState>>> it = iterator(); it.hasNext(); ) {
            if (it.next().getValue().second.millisUntil(now) > expireDelta) {
                it.remove();
            }
        }
    }
}
