package com.fenbetia.wps;

import com.fenbetia.LogState;
import com.fenbetia.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Samples kept, oldest first, for a time after they were added. */
final class SampleHistory<T> implements Iterable<T> {
    private final long maxAge;
    private final LinkedList<Pair<T, LogState>> samples = new LinkedList<Pair<T, LogState>>();

    /** @param maxAge how long a sample is kept, in milliseconds */
    SampleHistory(long maxAge) {
        this.maxAge = maxAge;
    }

    int count() {
        return samples.size();
    }

    /** Adds the samples, stamped with the current time. */
    void addAll(List<T> list) {
        LogState now = LogState.current();
        for (T t : list) {
            samples.add(Pair.of(t, now));
        }
    }

    /** Drops the samples that are older than the maximum age at {@code now}. */
    void expire(LogState now) {
        while (!samples.isEmpty() && samples.getFirst().second.millisUntil(now) > maxAge) {
            samples.removeFirst();
        }
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<T>();
        for (Pair<T, LogState> p : samples) {
            values.add(p.first);
        }
        return values.iterator();
    }
}
