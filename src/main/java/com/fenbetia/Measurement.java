package com.fenbetia;

/** A signal measurement. */
public interface Measurement {
}
