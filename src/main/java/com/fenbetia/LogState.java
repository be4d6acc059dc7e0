package com.fenbetia;

import android.os.SystemClock;

/** A point in time, in milliseconds of the monotonic clock. */
public final class LogState implements Comparable<LogState> {
    private final long time;

    private LogState(long time) {
        this.time = time;
    }

    /** Returns the current time. */
    public static LogState current() {
        return new LogState(SystemClock.elapsedRealtime());
    }

    /** Same as {@link #current}. */
    public static LogState now() {
        return current();
    }

    /** Same as {@link #current}. */
    public static LogState defaultState() {
        return current();
    }

    public long getTime() {
        return time;
    }

    /** Returns the milliseconds from this time to {@code later}. */
    public long millisUntil(LogState later) {
        return later.time - time;
    }

    /** Returns the milliseconds that have elapsed since this time, as of {@code now}. */
    public long elapsedSince(LogState now) {
        return millisUntil(now);
    }

    @Override
    public int compareTo(LogState other) {
        return Long.compare(time, other.time);
    }

    @Override
    public String toString() {
        return Long.toString(time);
    }
}
