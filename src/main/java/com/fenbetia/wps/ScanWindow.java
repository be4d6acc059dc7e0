package com.fenbetia.wps;

import com.fenbetia.LogState;
import com.fenbetia.Pair;
import com.fenbetia.ScannedAccessPoint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The access point scans of the last period. */
final class ScanWindow {
    private final long period;
    private final LinkedList<Pair<List<ScannedAccessPoint>, LogState>> scans =
            new LinkedList<Pair<List<ScannedAccessPoint>, LogState>>();

    /** @param period how long a scan stays in the window, in milliseconds */
    ScanWindow(long period) {
        this.period = period;
    }

    /**
     * Adds a scan made at {@code time}, drops the scans that have left the window and appends
     * those dropped scans' access points to {@code history}, if given.
     */
    void add(List<ScannedAccessPoint> scan, LogState time, List<ScannedAccessPoint> history) {
        scans.add(Pair.of(scan, time));
        while (scans.getFirst().second.millisUntil(time) > period) {
            List<ScannedAccessPoint> old = scans.removeFirst().first;
            if (history != null) {
                history.addAll(old);
            }
        }
    }

    /** Returns the powers of each scan made within {@code period} before {@code now}. */
    Iterable<List<Integer>> getPowers(long period, LogState now) {
        List<List<Integer>> ret = new ArrayList<List<Integer>>();
        for (Pair<List<ScannedAccessPoint>, LogState> scan : scans) {
            if (scan.second.millisUntil(now) <= period) {
                List<Integer> powers = new ArrayList<Integer>();
                for (ScannedAccessPoint ap : scan.first) {
                    powers.add(ap.getPower());
                }
                ret.add(powers);
            }
        }
        return ret;
    }

    /** Returns the number of access points seen over all scans. */
    int getApCount() {
        int n = 0;
        for (Pair<List<ScannedAccessPoint>, LogState> scan : scans) {
            n += scan.first.size();
        }
        return n;
    }

    int getScanCount() {
        return scans.size();
    }

    /** Returns the seconds between the first and the last scan, at least 1. */
    double getSpread() {
        return Math.max(1.0, scans.isEmpty() ? 0 : scans.getFirst().second.millisUntil(scans.getLast().second) / 1000.0);
    }

    @Override
    public String toString() {
        return getScanCount() + " scans, " + getApCount() + " APs over " + getSpread() + "s";
    }
}
