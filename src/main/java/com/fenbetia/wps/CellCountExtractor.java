/*
 * Maps a scan entry to a key pair: its location's cell count, then its AP count negated.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.Extractor;

import java.util.Map;

class CellCountExtractor extends Extractor<Map.Entry<ScanEntry, GpsLocation>,Pair<Integer,Integer>> {
    /**
     * Private, so only code inside this class can create instances.
     */
    private CellCountExtractor() {
    }

    @Override
    public Pair<Integer,Integer> extract(Map.Entry<ScanEntry, GpsLocation> entry) {
        // AP count negated to reverse its ordering
        return Pair.of(entry.getValue().getNCell(), -entry.getValue().getNAP());
    }
}
