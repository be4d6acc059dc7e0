package com.fenbetia;

import java.util.Comparator;

/** Helpers for cell scan results. */
public final class CellUtils {
    private CellUtils() {
    }

    /** Orders scan results by the key of their cell. */
    public static final Comparator<ScanResult2> CELL_COMPARATOR = new Comparator<ScanResult2>() {
        @Override
        public int compare(ScanResult2 a, ScanResult2 b) {
            return Long.compare(a.getIdentity().getCellKey(), b.getIdentity().getCellKey());
        }
    };
}
