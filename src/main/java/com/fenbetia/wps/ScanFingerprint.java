package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.ScanResult2;

import java.util.List;

/** The cells and access points of a scan, each sorted. */
interface ScanFingerprint {
    List<ScanResult2> getCells();

    List<AccessPoint> getAPs();
}
