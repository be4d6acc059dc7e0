package com.fenbetia.wps;

import com.fenbetia.SourceId;

/**
 * A cache that maps SourceIds to ints and returns -1 as a default value.
 */
public final class IntLruCache extends LruCache<SourceId, Integer> {
    public IntLruCache(int maxSize) {
        super(maxSize);
    }

    private Integer defaultIfNull(Integer i) {
        return ((i == null) ? -1 : i);
    }

    @Override
    public Integer get(SourceId key) {
        return defaultIfNull(super.get(key));
    }
}
