package com.fenbetia.wps;

import com.fenbetia.LogState;
import com.fenbetia.Pair;

interface WifiScanScheduler {
    /** Aligns the scheduler state. */
    void align();

    /** Resets the scheduler state. */
    void reset();

    /** Updates the WiFi connectivity state. */
    void updateWifiConnected(boolean connected);

    /** Notifies the scheduler of a completed scan. */
    void wifiScanCompleted(WifiScan scan);

    /** Notifies the scheduler of the requested scan period. */
    void updateUserPeriod(long period);

    /** Gets the time left until the next scan. */
    long timeUntilScanNeeded(long now);

    /** Gets the time alloted to the next scan. */
    long getWifiPeriod(long now);

    /** Do we need GPS to help figure out where we are? */
    Pair<Boolean, Long> isGpsNeeded(long maxGpsAge, long maxAltitudeMapAge, LogState now);

    /** Do we need the accelerometer? */
    boolean isAccelerometerNeeded(long systemMode);

    /**
     * Are network requests allowed?
     */
    boolean isNetworkRequestAllowed(long systemMode);
}
