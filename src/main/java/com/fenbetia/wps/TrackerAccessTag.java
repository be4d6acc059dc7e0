package com.fenbetia.wps;

/** Marker parameter type for the package-visible constructors of the geofence extractors. */
class TrackerAccessTag {
    TrackerAccessTag() {
    }
}
