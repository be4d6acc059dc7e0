package com.fenbetia.wps;

import com.fenbetia.SourceId;

/** The stored location record of a signal source. */
public class LocationKey implements LocationInfo {
    private final SourceId sourceId;

    LocationKey(SourceId sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public SourceId getSourceId() {
        return sourceId;
    }
}
