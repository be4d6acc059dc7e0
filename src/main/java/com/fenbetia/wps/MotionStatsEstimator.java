package com.fenbetia.wps;

import com.fenbetia.AccelSample;
import com.fenbetia.LogState;
import com.fenbetia.Logger;
import com.fenbetia.MathUtils;
import com.fenbetia.ScannedAccessPoint;

import java.util.List;

// derives motion statistics from recent AP scans and accelerometer samples
class MotionStatsEstimator {
    private static final String[] decodedStrings;
    static{
        String[] decodedStrings0 = new String[4];
        char[] decodedChars = "".toCharArray();
        for(int i = 0, mlen = decodedChars.length; i < mlen; i++){
            int key = 0;
            switch(i % 5)
            {
                case 0:
                    key = 0x3d; break;
                case 1:
                    key = 0x6f; break;
                case 2:
                    key = 0x08; break;
                case 3:
                    key = 0x08; break;
                default:
                    key = 0x51; break;
            }
            decodedChars[i] ^= key;
        }
        decodedStrings0[0] = new String(decodedChars).intern();
        decodedChars = "".toCharArray();
        for(int i = 0, mlen = decodedChars.length; i < mlen; i++){
            int key = 0;
            switch(i % 5)
            {
                case 0:
                    key = 0x3d; break;
                case 1:
                    key = 0x6f; break;
                case 2:
                    key = 0x08; break;
                case 3:
                    key = 0x08; break;
                default:
                    key = 0x51; break;
            }
            decodedChars[i] ^= key;
        }
        decodedStrings0[1] = new String(decodedChars).intern();
        decodedChars = "".toCharArray();
        for(int i = 0, mlen = decodedChars.length; i < mlen; i++){
            int key = 0;
            switch(i % 5)
            {
                case 0:
                    key = 0x3d; break;
                case 1:
                    key = 0x6f; break;
                case 2:
                    key = 0x08; break;
                case 3:
                    key = 0x08; break;
                default:
                    key = 0x51; break;
            }
            decodedChars[i] ^= key;
        }
        decodedStrings0[2] = new String(decodedChars).intern();
        decodedChars = "".toCharArray();
        for(int i = 0, mlen = decodedChars.length; i < mlen; i++){
            int key = 0;
            switch(i % 5)
            {
                case 0:
                    key = 0x3d; break;
                case 1:
                    key = 0x6f; break;
                case 2:
                    key = 0x08; break;
                case 3:
                    key = 0x08; break;
                default:
                    key = 0x51; break;
            }
            decodedChars[i] ^= key;
        }
        decodedStrings0[3] = new String(decodedChars).intern();
        decodedStrings = decodedStrings0;
    }

    private static final Logger log = Logger.getLogger(MotionStatsEstimator.class);

    // collection of AP scans in a time window
    private final ScanWindow scanWindow = new ScanWindow(Settings.getScanObservationPeriod());
    private final SampleHistory<AccelSample> accelHistory = new SampleHistory<AccelSample>(Settings.getAccelHistoryThreshold());

    // null, or mean of the per-scan power standard deviations, weighted by scan size
    private Double powerStdDev;
    // null, or AP count divided by the window's spread and the number of scans
    private Double apDensity;
    // null, or variance of the acceleration norms, using Welford's algorithm
    private Double accelVariance;

    // returns the weighted mean standard deviation of power over all scans in the collection, or
    // null if there was an insufficient number of samples
    private Double computePowerStdDev(LogState now) {
        final int flowFlag = Location.flowFlag;
        double mean = 0.0;
        int count = 0;
        for (final List<Integer> powers: scanWindow.getPowers(Settings.getPowerStdDevPeriod(), now)) {
            if (powers.size() > 1) {
                // the standard deviation within a list of powers for a single scan
                mean += Math.sqrt(MathUtils.variance(powers)) * powers.size();
                count += powers.size();
            }
            if (flowFlag != 0) break;
        }
        if (count < Settings.getMinPowerSamples()) {
            log.debug(String.format(decodedStrings[0], count));
            return null;
        } else {
            return mean / count;
        }
    }

    // computes density from the AP count, the spread of the scan window and the number of scans
    private Double computeApDensity(LogState now) {
        final int accessPoints = scanWindow.getApCount();
        final int scanCount = scanWindow.getScanCount();
        if (accessPoints < Settings.getMinApSamples()) {
            if (log.isDebugEnabled())
                log.debug(String.format(decodedStrings[1], accessPoints));
            return null;
        } else {
            return accessPoints / (double) scanWindow.getSpread() / scanCount;
        }
    }

    private Double computeAccelVariance() {
        final int flowFlag = Location.flowFlag;
        final int minSamples = Settings.getMinAccelSamples();
        final int count = accelHistory.count();
        if (count >= minSamples) {
            // Welford's algorithm for one-pass variance calculation
            long n = 0;
            double mean = 0;
            double M2 = 0;
            for (final AccelSample accel : accelHistory) {
                final double x = accel.norm();
                final double delta = x - mean;
                mean += delta / ++n;
                M2 += delta * (x - mean);
                if (flowFlag != 0) break;
            }
            final double variance = (n > 1) ? M2 / (n - 1) : 0.0;
            if (log.isDebugEnabled())
                log.debug(String.format(decodedStrings[2], variance, count));
            return variance;
        } else {
            if (log.isDebugEnabled())
                log.debug(String.format(decodedStrings[3], count));
            return null;
        }
    }

    // accelerometer samples may be null
    void update(List<ScannedAccessPoint> accessPoints, List<AccelSample> accelSamples, LogState now, List<ScannedAccessPoint> scanHistory) {
    	scanWindow.add(accessPoints, now, scanHistory);
        if (log.isTraceEnabled())
            log.trace(scanWindow.toString());

        if (accelSamples != null) {
            accelHistory.addAll(accelSamples);
        }
        accelHistory.expire(now);

        powerStdDev = computePowerStdDev(now);
        apDensity = computeApDensity(now);
        accelVariance = computeAccelVariance();
    }

    boolean hasApStats() {
        return powerStdDev != null && apDensity != null;
    }

    // only the ap stats are used for readiness detection
    boolean isReady() {
        return hasApStats();
    }

    boolean hasAccelVariance() {
        return accelVariance != null;
    }

    // ambiguous when the acceleration variance is not high and either the power
    // spread is low or the AP density is high
    boolean isAmbiguous() {
        assert hasApStats();
        return !(hasAccelVariance() && isHighVariance())
        && (powerStdDev < 2.0 || apDensity > 0.38095238095238093);
    }

    boolean hasHighApDensity() {
        assert isReady();
        return apDensity > 0.35714285714285715;
    }

    boolean isHighVariance() {
        assert hasAccelVariance();
        return accelVariance > 1.0;
    }
}
