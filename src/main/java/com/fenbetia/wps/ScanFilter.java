package com.fenbetia.wps;

import com.fenbetia.LogState;
import com.fenbetia.Predicate;

/**
 * Predicate that asks the manager whether a tracker is expired at the given time.
 */
class ScanFilter implements Predicate<GeofenceTracker> {
    final GeofenceManager manager;
    private final LogState expiry;

    ScanFilter(GeofenceManager manager, LogState expiry) {
        this.manager = manager;
        this.expiry = expiry;
    }

    @Override
    public boolean eval(GeofenceTracker tracker) {
        return manager.isExpired(tracker, expiry);
    }
}
