package com.fenbetia.wps;

/** Settings of the geofence trackers. */
final class GeofenceSettings {
    private GeofenceSettings() {
    }

    /** Returns the share, in percent, of the error area that must overlap a fence. */
    static int getGeofenceOverlapThreshold() {
        return 50;
    }

    /** Returns the fastest average speed, in metres per second, assumed when reaching a fence. */
    static double getGeofenceMaxAvgSpeed() {
        return 30.0;
    }

    /** Returns the longest time to reach a fence, in seconds. */
    static long getGeofenceMaxTravelTime() {
        return 3600;
    }
}
