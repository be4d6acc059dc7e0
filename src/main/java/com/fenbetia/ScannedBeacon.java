package com.fenbetia;

/** A beacon seen in a scan. */
public interface ScannedBeacon {
}
