package com.fenbetia.wps;

import com.fenbetia.CollectionUtils;
import com.fenbetia.Predicate;
import com.fenbetia.CellScanResult;
import com.fenbetia.WcdmaCellIdentity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cheap class wrapper to capture the specimen's WCDMA cell keys once rather than
 * rebuild them for every eval().
 */

class SortedApFilter implements Predicate<Map.Entry<ScanFingerprint, CachedResult>> {
    private final List<Integer> fixedKeys = new ArrayList<Integer>();
    private List<Integer> currentKeys = new ArrayList<Integer>();


    /**
     * Fills the keys list with the identification keys of the WCDMA cells
     * passed in, then sorts it and removes duplicates.
     * @param cells a list of cells that will be used to build identification keys.
     * @param keys  the list that will be filled with the Integer keys.
     */
    private static void fillKeys(List<CellScanResult> cells, List<Integer> keys) {
        for (final CellScanResult c : cells) {
            if (c.getIdentity() instanceof WcdmaCellIdentity) {
                final WcdmaCellIdentity wcdma = (WcdmaCellIdentity) c.getIdentity();

                if (wcdma.isComplete()) {
                    // pack the carrier codes into the bits above the cell id
                    final int high = wcdma.getCarrier().getMajor() << 26
                            | wcdma.getCarrier().getMinor() << 16;

                    keys.add(high | wcdma.getCellId());
                }
            }
        }
        Collections.sort(keys);
        CollectionUtils.removeDuplicates(keys);
    }

    SortedApFilter(final ScanFingerprint specimen) {
        fillKeys(specimen.getCells(), fixedKeys);
    }

    /**
     * Returns true if the WCDMA cell keys of the entry differ from those of the specimen.
     */
    @Override
    public boolean eval(final Map.Entry<ScanFingerprint, CachedResult> entry) {
        currentKeys.clear();
        fillKeys(entry.getKey().getCells(), currentKeys);
        return (CollectionUtils.sortedSymmetricDifferenceSize(currentKeys, fixedKeys) > 0);
    }

}
