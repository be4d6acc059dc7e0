package com.fenbetia.wps;

import com.fenbetia.CellUtils;
import com.fenbetia.CollectionUtils;
import com.fenbetia.Predicate;
import com.fenbetia.CellScanResult;
import java.util.List;
import java.util.Map;

/**
 * Cheap class wrapper to capture a reference to the specimen's CellScanResults once
 * rather than reacquire them for every eval().
 */

class CellDifferenceFilter implements Predicate<Map.Entry<ScanFingerprint, CachedResult>> {
    /** the (cached) cell list reference for diff tests */
    private final List<CellScanResult> cells;

    private CellDifferenceFilter(ScanFingerprint specimen) {
        this.cells = specimen.getCells();
    }

    CellDifferenceFilter(ScanFingerprint specimen, AccessTag tag) {
        this(specimen);
    }

    /**
     * Returns true iff the specimen's cells and the entry's cells differ.
     */
    @Override
    public boolean eval(Map.Entry<ScanFingerprint, CachedResult> entry) {
        return (CollectionUtils.symmetricDifferenceCount(cells, entry.getKey().getCells(),
                CellUtils.CELL_COMPARATOR) > 0);
    }
}
