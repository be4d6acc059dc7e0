package com.fenbetia.wps;

/** Debug switches of {@link LocationCollection}. */
final class Constants {
    /** While it is not 0, the loops of {@link LocationCollection} stop after one element. */
    static int breakFlag;

    private Constants() {
    }
}
