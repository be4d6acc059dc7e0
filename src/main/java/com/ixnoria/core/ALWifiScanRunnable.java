/*
 * Runs on the Wi-Fi check interval and does nothing until isReady() passes. While the GPS state is
 * not GPS_STATE_OFF2, it has the shared ALWifi check access points and counts runs; otherwise it
 * clears ALWifi's scan state and resets the count.
 */
package com.ixnoria.core;

import com.ixnoria.core.sensor.ALWifi;

/**
 * check wifi runnable
 */
public class ALWifiScanRunnable extends ALBaseRunnable {

    private ALWifi mWifi;
    private int counter = 0;
    private final int WAKE_INTERVAL = 30;

    public ALWifiScanRunnable(ALCoreService coreService) {
        super(coreService, ALConfig.WIFI_CHECK_INTERVAL);
        mWifi = ALWifi.getInstance(coreService.mContext);
    }

    @Override
    public void run() {
        if (!isReady()) return;
        int gpsState = ALCoreService.getGPSState();
        if (gpsState != ALConstant.GPS_STATE_OFF2) {
            // get current AP list
            mWifi.checkWifi(gpsState);
            counter++;
        } else {
            // lastScan and recentWifiScans are static, so this clears them for every user of
            // ALWifi.
            ALWifi.lastScan = null;
            ALWifi.recentWifiScans.clear();
            counter = 0;
        }
    }

    @Override
    public void stop() {
        mWifi.releaseFullLock();
    }
}
