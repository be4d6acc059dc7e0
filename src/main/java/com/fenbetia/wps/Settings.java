package com.fenbetia.wps;

/** Settings of the {@link MotionStatsEstimator}; periods are in milliseconds. */
final class Settings {
    private Settings() {
    }

    /** Returns how long scans stay in the scan window. */
    static long getScanObservationPeriod() {
        return 60000;
    }

    /** Returns how long accelerometer samples are kept. */
    static long getAccelHistoryThreshold() {
        return 10000;
    }

    /** Returns the period whose scans give the power spread. */
    static long getPowerStdDevPeriod() {
        return 30000;
    }

    static int getMinPowerSamples() {
        return 10;
    }

    static int getMinApSamples() {
        return 5;
    }

    static int getMinAccelSamples() {
        return 20;
    }
}
