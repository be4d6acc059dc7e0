package com.fenbetia.wps;

import com.fenbetia.SourceId;

/** The position of a signal source, with its range in metres and the probability of that range. */
final class SourcePosition {
    final SourceId sourceId;
    final Location location;
    final int range;
    final double probability;

    SourcePosition(SourceId sourceId, Location location, int range, double probability) {
        this.sourceId = sourceId;
        this.location = location;
        this.range = range;
        this.probability = probability;
    }
}
