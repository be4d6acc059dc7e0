package com.fenbetia.wps;

import com.fenbetia.ComparablePair;
import com.fenbetia.Extractor;

import java.util.Map;

class CellCountExtractor extends Extractor<Map.Entry<ScanEntry, GpsLocation>,ComparablePair<Integer,Integer>> {
    private CellCountExtractor() {
    }

    @Override
    public ComparablePair<Integer,Integer> extract(Map.Entry<ScanEntry, GpsLocation> entry) {
        // AP count negated to reverse its ordering
        return ComparablePair.of(entry.getValue().getNCell(), -entry.getValue().getNAP());
    }
}
