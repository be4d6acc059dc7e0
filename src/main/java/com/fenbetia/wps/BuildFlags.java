package com.fenbetia.wps;

/** Build-time switches. */
final class BuildFlags {
    /** While set, the loops of the scan caches stop after one element. */
    static final boolean STOP_AFTER_FIRST = false;

    private BuildFlags() {
    }
}
