package com.fenbetia.wps;

import com.fenbetia.AccessPoint;

import java.util.List;

/** The access points of a scan, as a {@link ScanCache} key. */
final class ScanKey {
    private final List<AccessPoint> aps;

    ScanKey(List<AccessPoint> aps) {
        this.aps = aps;
    }

    List<AccessPoint> getAps() {
        return aps;
    }
}
