package com.fenbetia.wps;

/** Watches geofences. */
interface GeofenceMonitor {
    /** Returns the time the tracker's fence was entered, or null. */
    Long getEntryTime(GeofenceTracker tracker);
}
