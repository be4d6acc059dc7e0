package com.fenbetia;

/** A device found by a {@link Scanner}. */
public abstract class Device {
    /** Trace counter; each {@link StateTracker} made while {@link Debug#enabled} is set counts it up. */
    public static int traceFlag;

    public abstract State getState();
}
