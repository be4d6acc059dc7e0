package com.fenbetia.wps;

/** The header of one table of a {@link PositionSolver}. */
final class TableDescriptor {
    long latitudeOrigin;
    long longitudeOrigin;
    int latitudeBits;
    int longitudeBits;
    int recordCount;
    long[] attributes;
    /** Bit index of the first record. */
    long firstBound;
    /** Bit index after the last record. */
    long secondBound;
    /** Bit widths of the metrics of each record. */
    byte[] fieldWidths;
    /** Degrees per unit of the coordinates. */
    double scale;
}
