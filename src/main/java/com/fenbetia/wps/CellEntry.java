package com.fenbetia.wps;

/** A cell with its rank. */
final class CellEntry {
    final int rank;

    CellEntry(int rank) {
        this.rank = rank;
    }
}
