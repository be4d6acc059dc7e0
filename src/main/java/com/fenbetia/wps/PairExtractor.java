/*
 * Extracts from each GeofenceTracker a pair whose first value is its time to reach and whose
 * second is the entry time the owning monitor records.
 */
package com.fenbetia.wps;

import com.fenbetia.Extractor;
import com.fenbetia.Pair;

class PairExtractor extends Extractor<GeofenceTracker,Pair<Long,Long>> {
    final GeofenceMonitor owner;

    private PairExtractor(GeofenceMonitor owner) {
        this.owner = owner;
    }

    PairExtractor(GeofenceMonitor owner, TrackerAccessTag tag) {
        this(owner);
    }

    @Override
    public Pair<Long,Long> extract(GeofenceTracker fence) {
        return Pair.of(fence.getTimeToReach(), owner.getEntryTime(fence));
    }
}
