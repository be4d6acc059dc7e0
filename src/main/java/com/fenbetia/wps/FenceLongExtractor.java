/*
 * Adapts a GeofenceMonitor into an Extractor that maps each GeofenceTracker to the entry time the
 * monitor reports.
 */
package com.fenbetia.wps;

import com.fenbetia.Extractor;

class FenceLongExtractor extends Extractor<GeofenceTracker, Long> {
    final GeofenceMonitor owner;

    private FenceLongExtractor(GeofenceMonitor owner) {
        this.owner = owner;
    }

    /**
     * The tag is not stored; construction delegates to the private constructor.
     */
    FenceLongExtractor(GeofenceMonitor owner, TrackerAccessTag tag) {
        this(owner);
    }

    @Override
    public Long extract(GeofenceTracker fence) {
        return owner.getEntryTime(fence);
    }
}
