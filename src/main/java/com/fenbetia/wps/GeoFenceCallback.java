package com.fenbetia.wps;

/** Told when a geofence triggers. */
public interface GeoFenceCallback {
}
