package com.fenbetia.wps;

/** Arithmetic on natural logarithms. */
class LogSmoothing {
    /** Returns {@code log(exp(loga) + exp(logb))} without leaving the log domain. */
    static double combineLogs(double loga, double logb) {
        double max = Math.max(loga, logb);
        if (Double.isInfinite(max)) {
            return max;
        }
        return max + Math.log1p(Math.exp(Math.min(loga, logb) - max));
    }
}
