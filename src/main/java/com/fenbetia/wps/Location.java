package com.fenbetia.wps;

/** A position in degrees, with the keys it is sorted by. */
class Location {
    /** While it is not 0, {@link GeofenceTracker} skips its early exit. */
    static int flowGuard;
    /** While it is not 0, the loops of {@link MotionStatsEstimator} stop after one element. */
    static int flowFlag;

    final double latitude;
    final double longitude;
    double sortKey;
    double sortKey2;

    Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
