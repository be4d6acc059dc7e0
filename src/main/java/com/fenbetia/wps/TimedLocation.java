package com.fenbetia.wps;

import com.fenbetia.LogState;

/** A location fix with its time, satellites, altitude and speed. */
interface TimedLocation {
    LogState getAge();

    double getLatitude();

    double getLongitude();

    double getAltitude();

    double getSpeed();

    int getSatellites();

    /** Returns the horizontal position error in metres. */
    int getHPE();

    boolean hasAltitude();

    boolean hasSpeed();
}
