/*
 * Static helpers that turn buffered location rows and sensor readings into summary numbers: a
 * time-weighted GPS accuracy, lists of speed estimates, the share of time spent at or above a
 * speed bound, a centroid and acceleration statistics. Speeds flow from computeSpeed into
 * computeHighSpeedRatio through computeRecentHighSpeedRatio, which also fills a caller's debug
 * map. The methods keep no state between calls. The accuracy and speed code treats list order as
 * time order, taking time differences between neighbouring indices.
 */
package com.ixnoria.core;

import android.location.Location;

import com.ixnoria.common.ALLog;
import com.ixnoria.core.data.ALBufferRow;
import com.ixnoria.core.data.ALGeoPoint;
import com.ixnoria.core.data.ALSensorReading;
import com.ixnoria.core.data.ALSpeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ALAnalyzer {

    // Retrieve the GPS samples of the last "duration" seconds, and compute
    // their weighted avg accuracy.
    // If nothing, return 0.
    public static float avgRecentGPSAccuracy(int duration, ALDbHelper dbHelper) {
        ArrayList<ALBufferRow> recentData = dbHelper.getDataSamples(duration, true);

        return avgRecentGPSAccuracy(recentData);
    }

    /**
     * Walks rows newest-first, so each kept sample is weighted by the gap from it to the next
     * newer kept sample, or to now for the newest. Rows below the wakeup GPS state or with
     * non-positive accuracy are skipped and do not move lastTime. Example: now=100 and kept rows
     * at 90 and 70 with accuracy 500 and 1000 give weights 10 and 20, so (10*5 + 20*10) / 30 ≈
     * 8.33.
     */
    public static float avgRecentGPSAccuracy(ArrayList<ALBufferRow> recentData) {
        float avg = 0;
        if (recentData == null || recentData.size() == 0) {
            return avg;
        }

        // Compute weighted average
        int now = (int) (System.currentTimeMillis() / 1000L);
        int lastTime = now;
        int totalW = 0;
        for (int i = recentData.size() - 1; i >= 0; i--) {
            ALBufferRow cr = recentData.get(i);
            if (cr.getGpsState() < ALConstant.GPS_STATE_WAKEUP) {
                continue;
            }

            int time = cr.getLogTime();
            int accE2 = cr.getAccuracyE3();
            if (accE2 <= 0)
                continue;

            int weight = lastTime - time; // time span covered by this sample
            lastTime = time;
            totalW += weight;
            avg += weight * (accE2 * 0.01f);
        }
        // If every row was skipped, or all kept rows share the current second, every weight is 0,
        // so avg is still 0 and is returned without dividing.
        if (totalW > 0) {
            avg = avg / totalW;
        }
        return avg;
    }

    /**
     * Slides a window of three consecutive rows and emits at most one speed per window, so n rows
     * give at most n-2 entries and fewer than three rows give an empty list. Distances are metres
     * from Location.distanceBetween, with the E6 coordinates divided back to degrees; gsService is
     * not read here.
     */
    public static ArrayList<ALSpeed> computeSpeedShort(
            ArrayList<ALBufferRow> recentData, ALCoreService gsService) {

        ArrayList<ALSpeed> speedList = new ArrayList<ALSpeed>();
        float[] dist = new float[5];

        for (int i = 0; i < recentData.size() - 2; i++) {
            ALBufferRow br0 = recentData.get(i);
            ALBufferRow br1 = recentData.get(i + 1);
            ALBufferRow br2 = recentData.get(i + 2);

            Location.distanceBetween(br0.getLatE6() / 1000000.0,
                    br0.getLngE6() / 1000000.0, br2.getLatE6() / 1000000.0,
                    br2.getLngE6() / 1000000.0, dist);

            float d02 = dist[0];
            Location.distanceBetween(br0.getLatE6() / 1000000.0,
                    br0.getLngE6() / 1000000.0, br1.getLatE6() / 1000000.0,
                    br1.getLngE6() / 1000000.0, dist);
            float d01 = dist[0];
            Location.distanceBetween(br1.getLatE6() / 1000000.0,
                    br1.getLngE6() / 1000000.0, br2.getLatE6() / 1000000.0,
                    br2.getLngE6() / 1000000.0, dist);
            float d12 = dist[0];

            float speed = -1.0f;
            int time = 0;
            // enable spread fix
            if (d01 + d12 >= 2 * d02) {
                // This branch runs when the path through the middle fix is at least twice the
                // direct distance, so the middle fix is bypassed: speed is the direct distance
                // over the whole span. Example: d02=10 and d01=d12=15 give 30 >= 20, so with dt=4
                // the speed is 2.5.
                int dt = br2.getLogTime() - br0.getLogTime();// delta t
                if (dt == 0)
                    continue;
                speed = d02 / dt;
                // The sum is halved by integer division before rounding, so times 10 and 13 give
                // 11.
                time = Math.round((br0.getLogTime() + br2.getLogTime()) / 2);
            } else {
                // Otherwise speed is the mean of the two leg speeds, each halved and summed. A leg
                // with zero elapsed time is dropped, leaving half the other leg's speed. Example:
                // d01=6, dt01=2, d12=8, dt12=4 give 1.5 + 1 = 2.5.
                int dt01 = br1.getLogTime() - br0.getLogTime();
                int dt12 = br2.getLogTime() - br1.getLogTime();
                if (dt01 == 0 && dt12 == 0)
                    continue;

                if (dt01 == 0) {
                    speed = d12 / dt12 / 2.0f;
                } else if (dt12 == 0) {
                    speed = d01 / dt01 / 2.0f;
                } else {
                    speed = d01 / dt01 / 2.0f + d12 / dt12 / 2.0f;
                }

                time = br1.getLogTime();
            }

            // double check the speed error
            if (speed < 0.0F) {
                // A negative speed, which arises when log times run backwards inside the window,
                // ends the whole scan and returns only the entries built so far.
                ALLog.debug("ALAnaylzer", "Error: speed less than 0! speed="
                        + speed);
                return speedList;
            }

            // The stored duration is half the window span, again by integer division;
            // computeHighSpeedRatio sums these durations as time weights.
            int timeDiff = Math
                    .round((br2.getLogTime() - br0.getLogTime()) / 2);
            ALSpeed calibratedSp = new ALSpeed(speed, time, timeDiff);

            speedList.add(calibratedSp);
        }

        return speedList;
    }

    // The most recently data record. data with the largest logTime.
    public static ALBufferRow getLatestLocData(
            ArrayList<ALBufferRow> recentData) {
        // An empty list returns this fresh default row rather than null.
        ALBufferRow lastRow = new ALBufferRow();
        int latestIndex = -1;
        int maxTime = -1;
        for (int i = 0; i < recentData.size(); i++) {
            int t = recentData.get(i).getLogTime();
            // Strict greater-than keeps the first index among rows sharing the largest time. If
            // every time is -1 or lower, the default row is returned.
            if (t > maxTime) {
                maxTime = t;
                latestIndex = i;
            }
        }

        if (latestIndex >= 0) {
            lastRow = recentData.get(latestIndex);
        }

        return lastRow;
    }

    /**
     * For each start i, averages times and E6 coordinates over rows i..i+4 and over rows i+1..i+5,
     * then measures the distance between the two averaged points. This needs at least six rows and
     * gives size-5 entries. When the rounded time gap is not positive, the speed stays -1 but the
     * entry is still added.
     */
    public static ArrayList<ALSpeed> computeSpeedLong(
            ArrayList<ALBufferRow> recentData, ALCoreService gsService) {

        ArrayList<ALSpeed> speedList = new ArrayList<ALSpeed>();
        float[] dist = new float[5];
        int k = 5;

        for (int i = 0; i < recentData.size() - k; i++) {
            // average in time, and lat, lng over a time window
            float avgTime0 = 0;
            float avgTime1 = 0;
            float avgLatE60 = 0;
            float avgLatE61 = 0;
            float avgLngE60 = 0;
            float avgLngE61 = 0;

            for (int j = i; j < i + k; j++) {
                ALBufferRow br0 = recentData.get(j);
                ALBufferRow br1 = recentData.get(j + 1);

                avgTime0 += br0.getLogTime();
                avgTime1 += br1.getLogTime();

                avgLatE60 += br0.getLatE6();
                avgLatE61 += br1.getLatE6();
                avgLngE60 += br0.getLngE6();
                avgLngE61 += br1.getLngE6();
            }
            avgTime0 = avgTime0 / k;
            avgTime1 = avgTime1 / k;
            avgLatE60 = avgLatE60 / k;
            avgLatE61 = avgLatE61 / k;
            avgLngE60 = avgLngE60 / k;
            avgLngE61 = avgLngE61 / k;

            Location.distanceBetween(avgLatE60 / 1000000.0,
                    avgLngE60 / 1000000.0, avgLatE61 / 1000000.0,
                    avgLngE61 / 1000000.0, dist);

            float d = dist[0];
            float speed = -1.0f;
            // Each window is shifted by one row, so timeDiff is the mean step between neighbouring
            // rows. Example: rows at 0, 2, 4, 6, 8 and 10 give avgTime0=4 and avgTime1=6, so
            // timeDiff is 2.
            int timeDiff = Math.round(avgTime1 - avgTime0);
            int time = Math.round((avgTime0 + avgTime1) / 2);

            if (timeDiff > 0)
                speed = d / timeDiff;

            speedList.add(new ALSpeed(speed, time, timeDiff));
        }

        return speedList;
    }

    public static ArrayList<ALSpeed> computeSpeed(
            ArrayList<ALBufferRow> recentData, ALCoreService gsService) {
        if (recentData.size() > 9) {
            return computeSpeedShort(recentData, gsService);
        } else
            return computeSpeedShort(recentData, gsService);
    }

    /**
     * Returns the share of summed durations whose speed reaches speedHigherBound. Speeds above 45
     * are left out of both sums; negative speeds are only logged and still counted. Example:
     * duration 2 at speed 10 and duration 3 at speed 1, with bound 5, give 2/5 = 0.4. With no time
     * counted, the result is -1.
     */
    public static float computeHighSpeedRatio(ArrayList<ALSpeed> speedList,
            float speedHigherBound, HashMap<String, Integer> debugInfo) {
        float ratio = 0;
        int totalTime = 0;
        int highSpeedTime = 0;

        for (ALSpeed s : speedList) {
            // ditch abnormal speed
            if (s.speed > 45)
                continue;

            if (s.speed < 0) {
                ALLog.debug("computeHighSpeedRatio", "Error: negative speed: "
                        + s.speed);
            }

            if (s.speed >= speedHigherBound) {
                highSpeedTime += s.duration;
            }

            totalTime += s.duration;
        }
        // debugInfo must be non-null; both keys are overwritten on every call.
        debugInfo.put("highSpeedTime", new Integer(highSpeedTime));
        debugInfo.put("totalTime", new Integer(totalTime));

        if (totalTime > 0) {
            ratio = 1.0f * highSpeedTime / totalTime;
        } else {
            ALLog.debug("ALAnalyzer", "total time is 0. Speed list: "
                    + speedList.toString());
            ratio = -1.0f;
        }

        return ratio;
    }

    /**
     * An empty speed list, for example from fewer than three rows, yields -1 with both debug
     * counters set to 0, so callers find the same keys in every outcome.
     */
    public static float computeRecentHighSpeedRatio(float speedLowerBound,
            ArrayList<ALBufferRow> recentData, ALCoreService gsService,
            HashMap<String, Integer> debugInfo) {
        ArrayList<ALSpeed> speedList = ALAnalyzer.computeSpeed(recentData,
                gsService);

        float ratio = 0;
        if (speedList.size() == 0) {
            ALLog.debug("ALAnalyzer",
                    "speed list is empty. buffer row list: "
                            + recentData.toString());
            debugInfo.put("highSpeedTime", new Integer(0));
            debugInfo.put("totalTime", new Integer(0));

            ratio = -1.0f;
        } else {
            ratio = computeHighSpeedRatio(speedList, speedLowerBound, debugInfo);
        }

        return ratio;
    }

    /**
     * Sums are kept in longs so many E6 values add without int overflow; an empty list returns
     * null.
     */
    public static ALGeoPoint computeCentroid(List<ALBufferRow> samples) {
        long latE6 = 0, lngE6 = 0;
        int size = 0;
        for (ALBufferRow r : samples) {
            latE6 += r.getLatE6();
            lngE6 += r.getLngE6();
            size++;
        }

        if (size == 0) {
            return null;
        }

        // latE6 / size is long division, so the mean is truncated before the float step, e.g. a
        // sum of 7 over 2 rows gives 3.
        return new ALGeoPoint(Math.round(latE6 / size * 1.0f),
                Math.round(lngE6 / size * 1.0f));

    }

    // Computes the mean and deviation of the acceleration readings, every
    // reading except the last one counting with weight 1.
    // result[0] gets the standard deviation of the magnitude, result[1..3]
    // the squared deviation sums per axis, result[4..7] the means.
    public static float analyzeSensorReadings(List<ALSensorReading> srList,
            float[] result) {
        // Since the final reading is excluded, fewer than two readings leave nothing to average;
        // -1 signals failure and result is left untouched.
        int size = srList.size();
        if (size < 2) {
            return -1.0f;
        }

        int i;
        long lastTime = srList.get(size - 1).time;
        long time;
        int totalW = 0;
        float meanAx = 0, meanAy = 0, meanAz = 0, meanA = 0;
        float meanPx = 0;

        // Null entries are skipped, so totalW counts only the non-null readings before the last
        // one.
        for (i = size - 2; i >= 0; i--) {
            ALSensorReading sr = srList.get(i);
            if (sr == null) {
                continue;
            }

            time = sr.time;
            int weight = 1;

            if (weight < 0) {
                ALLog.error("ALAnalyzer", "weight<0 in analyzeSensorReadings");
                continue;
            }

            totalW += weight;
            lastTime = time;

            meanAx += sr.ax;
            meanAy += sr.ay;
            meanAz += sr.az;
            meanA += sr.am;

        }

        // Every reading before the last was null, so there is no mean to divide out.
        if (totalW == 0) {
            return -1.0f;
        }

        meanAx /= totalW;
        meanAy /= totalW;
        meanAz /= totalW;
        meanA /= totalW;

        float sdAx = 0;
        float sdAy = 0;
        float sdAz = 0;
        float sd = 0;
        float sdT = 0;
        // The second pass over the same readings adds up squared differences from the means found
        // above.
        for (i = size - 2; i >= 0; i--) {
            ALSensorReading sr = srList.get(i);
            if (sr == null) {

                ALLog.debug("ALDetector", "reading is null at " + i + "/"
                        + size);
                continue;
            }

            time = sr.time;

            sdAx += (sr.ax - meanAx) * (sr.ax - meanAx);
            sdAy += (sr.ay - meanAy) * (sr.ay - meanAy);
            sdAz += (sr.az - meanAz) * (sr.az - meanAz);

            sd += (sr.am - meanA) * (sr.am - meanA);

        }

        if (sd < 0) {

            ALLog.debug("ALAnalyzer", "sd is NaN in analyzeSensorReadings");
            return -1.0f;
        }

        // done loop all data points
        if (totalW == 0) {
            ALLog.debug("ALAnalyzer", "totalW=0 in analyzeSensorReadings");
            return -1.0f;
        }

        // Only the magnitude deviation is divided by the count and square-rooted. result must hold
        // at least ten floats.
        result[0] = (float) Math.sqrt(sd / totalW);

        result[1] = sdAx;
        result[2] = sdAy;
        result[3] = sdAz;
        result[4] = meanA;
        result[5] = meanAx;
        result[6] = meanAy;
        result[7] = meanAz;
        result[8] = sdT;
        result[9] = meanPx;

        // The return value is the raw sum of squared magnitude deviations, not the standard
        // deviation stored in result[0].
        return sd;
    }
}
