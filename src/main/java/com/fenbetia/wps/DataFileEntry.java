package com.fenbetia.wps;

/** The header of one block of a {@link LocationDataFile}. */
final class DataFileEntry {
    long lng;
    long lat;
    int rangeBits;
    int signalRangeBits;
    byte[] signalBits;
    int correctionsTableSequence;
    long hashSeed;
    long nonce;
    /** Degrees per unit of the coordinates. */
    double step;
}
