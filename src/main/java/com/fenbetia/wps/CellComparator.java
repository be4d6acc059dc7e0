package com.fenbetia.wps;

import java.util.Comparator;

/** Orders CellEntry objects by ascending rank. */
final class CellComparator implements Comparator<CellEntry> {
    @Override
    public int compare(CellEntry a, CellEntry b) {
        return a.rank - b.rank;
    }
}
