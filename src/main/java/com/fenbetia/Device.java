package com.fenbetia;

/** A device found by a {@link Scanner}. */
public abstract class Device {
    /** Trace counter; while it is not 0, {@link StateTracker#updateStates} stops after one device. */
    public static int traceFlag;

    public abstract State getState();
}
