package com.fenbetia.wps;

import com.fenbetia.LocationFix;
import com.fenbetia.LogState;
import com.fenbetia.Predicate;

/**
 * A predicate that is true for fixes older than a time window
 */
final class AgeWindowFilter implements Predicate<LocationFix> {

    final LogState timer;
    final long window;

    AgeWindowFilter (final LogState timer, final long window) {
        this.timer = timer;
        this.window = window;
    }

    @Override
    public boolean eval(LocationFix fix) {
        return fix.getAge().elapsedSince(timer) > window;
    }
}
