package com.fenbetia.wps;

import com.fenbetia.AccessPoint;

/** The position of an access point, with its range in metres and the probability of that range. */
final class AccessPointPosition {
    final AccessPoint accessPoint;
    final Location location;
    final int range;
    final double probability;

    AccessPointPosition(AccessPoint accessPoint, Location location, int range, double probability) {
        this.accessPoint = accessPoint;
        this.location = location;
        this.range = range;
        this.probability = probability;
    }
}
