package com.fenbetia.wps;

/** The position of a beacon. */
public class BeaconPosition {
    final Location location;

    BeaconPosition(Location location) {
        this.location = location;
    }
}
