package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.CellScanResult;

import java.util.Collection;

/** The access points, cells and GPS locations of one scan. */
interface ScanEntry {
    /** Returns the number of beacons in the entry. */
    int size();

    boolean hasBeacons();

    boolean isSubsetOf(ScanEntry other);

    boolean isGpsEqual(ScanEntry other);

    Collection<? extends AccessPoint> getAPs();

    Collection<? extends CellScanResult> getCells();

    Collection<? extends GpsLocation> getGpsLocations();
}
