package com.fenbetia;

/** An accelerometer sample. */
public interface AccelSample {
    /** Returns the length of the acceleration vector. */
    double norm();
}
