package com.fenbetia.wps;

/** A GPS location with the numbers of beacons seen there. */
interface GpsLocation {
    int getNCell();

    int getNAP();

    int getNLac();
}
