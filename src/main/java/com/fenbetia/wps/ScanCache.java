/*
 * Stores results under AP lists in an expiring cache and finds them by fuzzy matching. A lookup
 * first expires stale entries at the given time. It then returns the first cached key whose AP
 * list has a similarity of at least 0.70 to the query, and promotes that key. A store adds a new
 * key with its time. removeSupersets drops keys whose difference size against the query is
 * positive.
 */
package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.CollectionUtils;
import com.fenbetia.LogState;
import com.fenbetia.NamedItem;
import com.fenbetia.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Recency cache of results keyed by AP lists. It keeps recent scan keys up to the timeout,
 * and does fuzzy matching against AP lists.
 */
final class ScanCache {
    /**
     * Iteration yields each key with a pair holding its result and its LogState.
     */
    private final ExpiringCache<ScanKey, CachedResult> cache;

    ScanCache(long timeoutMillis) {
        cache = new ExpiringCache<ScanKey, CachedResult>(timeoutMillis);
    }

    /**
     * Returns the first match in iteration order, not the most similar one. It returns null when
     * nothing reaches 0.70. When BuildFlags.STOP_AFTER_FIRST is set, only the first entry is
     * checked.
     */
    private Pair<ScanKey, CachedResult> findMatch(List<AccessPoint> key) {
        for (Map.Entry<ScanKey, Pair<CachedResult, LogState>> item : cache) {
            if (CollectionUtils.similarity(key, item.getKey().getAps(), NamedItem.COMPARATOR) >= 0.70f) {
                return Pair.of(item.getKey(), item.getValue().first);
            }
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
        return null;
    }

    CachedResult lookup(List<AccessPoint> key) {
        return lookup(key, LogState.defaultState());
    }

    /**
     * The key must be non-empty, free of duplicates and sorted by NamedItem.COMPARATOR. The
     * asserts check this only when assertions are enabled.
     */
    CachedResult lookup(List<AccessPoint> key, LogState now) {
        assert !key.isEmpty();
        assert CollectionUtils.isDistinct(key, NamedItem.COMPARATOR);
        assert CollectionUtils.isSorted(key, NamedItem.COMPARATOR);

        // First expire stuff that's out-of-date
        cache.expire(now);

        // Do an inexact match
        Pair<ScanKey, CachedResult> found = findMatch(key);
        if (found != null) {
            // update recency
            cache.promote(found.first);
            return found.second;
        }

        return null;
    }

    void store(List<AccessPoint> key, CachedResult value) {
        storeWithExpiry(key, value, LogState.defaultState());
    }

    /**
     * Only non-emptiness is asserted here, and the key is wrapped in a new ScanKey.
     */
    void storeWithExpiry(List<AccessPoint> key, CachedResult value, LogState now) {
        assert !key.isEmpty();
        cache.add(new ScanKey(key), value, now);
    }

    void removeSupersets(List<AccessPoint> key) {
        assert !key.isEmpty();
        assert CollectionUtils.isDistinct(key, NamedItem.COMPARATOR);
        assert CollectionUtils.isSorted(key, NamedItem.COMPARATOR);
        // An explicit iterator lets entries be removed safely during the traversal.
        Iterator<Map.Entry<ScanKey, Pair<CachedResult, LogState>>> iter = cache.iterator();
        while (iter.hasNext()) {
            if (CollectionUtils.differenceSize(iter.next().getKey().getAps(), key, NamedItem.COMPARATOR) > 0) {
                iter.remove();
            }
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
    }
}
