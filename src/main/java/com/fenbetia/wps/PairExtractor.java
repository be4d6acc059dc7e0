package com.fenbetia.wps;

import com.fenbetia.Extractor;
import com.fenbetia.Tuple;

class PairExtractor extends Extractor<GeofenceTracker,Tuple<Long,Long>> {
    final GeofenceMonitor owner;

    private PairExtractor(GeofenceMonitor owner) {
        this.owner = owner;
    }

    PairExtractor(GeofenceMonitor owner, TrackerAccessTag tag) {
        this(owner);
    }

    @Override
    public Tuple<Long,Long> extract(GeofenceTracker fence) {
        return Tuple.of(fence.getTimeToReach(), owner.getEntryTime(fence));
    }
}
