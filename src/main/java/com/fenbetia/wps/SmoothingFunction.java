package com.fenbetia.wps;

/**
 * Interface for functions that combine two values into a smoothed one.
 */
interface SmoothingFunction {
    double smooth(double a, double b);
}
