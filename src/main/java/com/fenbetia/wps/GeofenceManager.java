package com.fenbetia.wps;

import com.fenbetia.LogState;

/** Manages geofences. */
interface GeofenceManager {
    /** Returns whether the tracker has expired at the given time. */
    boolean isExpired(GeofenceTracker tracker, LogState time);
}
