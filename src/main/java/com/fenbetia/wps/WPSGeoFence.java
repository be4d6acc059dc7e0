package com.fenbetia.wps;

/** A circular geofence that triggers when it is entered or left. */
public abstract class WPSGeoFence {
    /** The handle of a geofence. */
    public static class Handle {
    }

    /** What triggers a geofence. */
    public enum Type {
        WPS_GEOFENCE_LEAVE
    }

    public abstract Type getType();

    public abstract double getLatitude();

    public abstract double getLongitude();

    /** Returns the radius in metres. */
    public abstract int getRadius();
}
