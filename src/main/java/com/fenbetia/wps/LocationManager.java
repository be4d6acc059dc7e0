package com.fenbetia.wps;

import java.util.HashSet;
import java.util.Set;

/** Keeps the callbacks of pending location requests. */
class LocationManager {
    private final Set<WPSLocationCallback> callbacks = new HashSet<WPSLocationCallback>();

    /** Reports the error to the callback. */
    void reportError(WPSLocationCallback callback, WPSReturnCode error) {
        callback.handleError(error);
    }

    /** Drops the callback from the manager's pending requests. */
    static void removeCallback(LocationManager manager, WPSLocationCallback callback) {
        manager.callbacks.remove(callback);
    }
}
