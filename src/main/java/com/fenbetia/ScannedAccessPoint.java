package com.fenbetia;

/** An access point seen in a scan. */
public interface ScannedAccessPoint {
    /** Returns the received power in dBm. */
    int getPower();
}
