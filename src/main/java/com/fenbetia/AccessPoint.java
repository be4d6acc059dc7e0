package com.fenbetia;

/** A Wi-Fi access point, named by its address. */
public interface AccessPoint extends NamedItem {
    /** Returns the address as a number. */
    long getKey();
}
