package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.CellScanResult;

import java.util.List;

/** The cells and access points of a scan, each sorted. */
interface ScanFingerprint {
    List<CellScanResult> getCells();

    List<AccessPoint> getAPs();
}
