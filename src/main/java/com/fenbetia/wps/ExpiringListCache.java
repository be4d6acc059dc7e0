package com.fenbetia.wps;

import com.fenbetia.CollectionUtils;
import com.fenbetia.LogState;
import com.fenbetia.Pair;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An expiring cache with key class List<T> in which lookups match cached lists by
 * containment, compared with the given comparator, rather than by equality.
 * Successful lookups bump the LRU priority of the match.
 * 
 * @param <T> Element class; lists passed in must be non-empty, distinct and sorted
 *            by the comparator.
 */
final class ExpiringListCache<T> {
    private final ExpiringCache<List<T>, Boolean> cache;
    private final Comparator<? super T> comparator;

    ExpiringListCache(long expireDelta, Comparator<? super T> comparator) {
        this.comparator = comparator;
        this.cache = new ExpiringCache<List<T>, Boolean>(expireDelta);
    }

    private List<T> findMatch(List<T> specimen) {
        for (Map.Entry<List<T>, Pair<Boolean, LogState>> entry : cache) {
            if (CollectionUtils.containsAll(specimen, entry.getKey(), comparator)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void removeMatches(List<T> specimen) {
        for (Iterator<Map.Entry<List<T>, Pair<Boolean, LogState>>> i = cache.iterator(); i.hasNext();) {
            if (CollectionUtils.containsAll(i.next().getKey(), specimen, comparator)) {
                i.remove();
            }
        }
    }

    void add(List<T> specimen) {
        add(specimen, LogState.now());
    }

    void add(List<T> specimen, LogState logState) {
        assert !specimen.isEmpty();
        assert CollectionUtils.isDistinct(specimen, comparator);
        assert CollectionUtils.isSorted(specimen, comparator);

        removeMatches(specimen);
        cache.add(specimen, true, logState);
    }

    boolean contains(List<T> specimen) {
        return contains(specimen, LogState.now());
    }

    /**
     * Removes timed out elements, searches the set, and bumps the LRU of any cached
     * list matching the specimen by containment.
     */
    boolean contains(List<T> specimen, LogState logState) {
        assert !specimen.isEmpty();
        assert CollectionUtils.isDistinct(specimen, comparator);
        assert CollectionUtils.isSorted(specimen, comparator);

        cache.expire(logState);
        List<T> match = findMatch(specimen);
        if (match != null) {
            cache.promote(match);
            return true;
        }
        return false;
    }
}
