package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.CollectionUtils;
import com.fenbetia.NamedItem;
import com.fenbetia.Predicate;
import java.util.List;
import java.util.Map;

/**
 * Matches cache entries whose APs are at least threshold-similar to the APs of a specimen.
 */
class ApOverlapFilter implements Predicate<Map.Entry<ScanFingerprint, CachedResult>> {
    private final List<AccessPoint> aps;
    private final float threshold; // (0,1]

    private ApOverlapFilter(ScanFingerprint specimen,
            float threshold) {
        assert (0.0f < threshold && threshold <= 1.0f);
        this.aps = specimen.getAPs();
        this.threshold = threshold;
    }

    ApOverlapFilter(ScanFingerprint specimen, float threshold, AccessTag tag) {
        this(specimen, threshold);
    }

    /**
     * Returns true if the similarity of the entry's APs to the specimen's APs is at least the
     * threshold.
     */
    @Override
    public boolean eval(Map.Entry<ScanFingerprint, CachedResult> entry) {
        final double similarity =
                CollectionUtils.similarity(aps, entry.getKey().getAPs(), NamedItem.COMPARATOR);
        return (similarity >= threshold);
    }
}
