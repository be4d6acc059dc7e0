package com.fenbetia;

import java.util.Comparator;

/** Helpers for cell scan results. */
public final class CellUtils {
    private CellUtils() {
    }

    /** Orders scan results by the key of their cell. */
    public static final Comparator<CellScanResult> CELL_COMPARATOR = new Comparator<CellScanResult>() {
        @Override
        public int compare(CellScanResult a, CellScanResult b) {
            return Long.compare(a.getIdentity().getCellKey(), b.getIdentity().getCellKey());
        }
    };
}
