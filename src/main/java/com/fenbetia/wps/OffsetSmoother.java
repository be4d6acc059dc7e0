package com.fenbetia.wps;

/**
 * Smoothing function that adds one to the combined logs of its two inputs.
 */
class OffsetSmoother implements SmoothingFunction {
    final LogSmoothing owner;

    OffsetSmoother(LogSmoothing owner) {
        this.owner = owner;
    }

    @Override
    public double smooth(double logc, double logd) {
        return LogSmoothing.combineLogs(logc, logd) + 1.0;
    }
}
