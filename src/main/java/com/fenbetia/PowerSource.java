package com.fenbetia;

/** The power source of the device. */
public interface PowerSource {
}
