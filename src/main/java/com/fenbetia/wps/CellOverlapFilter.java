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

class CellOverlapFilter implements Predicate<Map.Entry<ScanFingerprint, CachedResult>> {
    private final List<CellScanResult> cells;

    private CellOverlapFilter(ScanFingerprint specimen) {
        this.cells = specimen.getCells();
    }

    CellOverlapFilter(ScanFingerprint specimen, AccessTag tag) {
        this(specimen);
    }

    /**
     * Returns true iff the entry's cells match the specimen's cells in the same order.
     */
    @Override
    public boolean eval(Map.Entry<ScanFingerprint, CachedResult> entry) {
        return CollectionUtils.sameElementsInOrder(entry.getKey().getCells(), cells,
                CellUtils.CELL_COMPARATOR);
    }
}
