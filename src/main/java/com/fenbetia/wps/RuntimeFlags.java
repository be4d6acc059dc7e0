package com.fenbetia.wps;

/** Debug switches of {@link LocationDataFile}. */
final class RuntimeFlags {
    /** While it is not 0, the loops of {@link LocationDataFile} stop after one entry. */
    static int flowGuard;

    private RuntimeFlags() {
    }
}
