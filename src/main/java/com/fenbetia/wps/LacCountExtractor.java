package com.fenbetia.wps;

import com.fenbetia.ComparablePair;
import com.fenbetia.Extractor;

import java.util.Map;

class LacCountExtractor extends Extractor<Map.Entry<ScanEntry, GpsLocation>,ComparablePair<Integer,Integer>> {
    private LacCountExtractor() {
    }

    @Override
    public ComparablePair<Integer,Integer> extract(Map.Entry<ScanEntry, GpsLocation> entry) {
        // AP count negated to reverse its ordering
        return ComparablePair.of(entry.getValue().getNLac(), -entry.getValue().getNAP());
    }
}
