package com.fenbetia.wps;

import com.fenbetia.ConfigSource;

/** Base of the locators. */
abstract class AbstractLocator {
    protected AbstractLocator(ConfigSource configSource) {
    }

    protected abstract boolean isActive();

    /** Delivers a location every {@code periodMs} milliseconds, {@code iterations} times or, if 0, until stopped. */
    public abstract void getPeriodicLocation(WPSAuthentication authentication, WPSStreetAddressLookup streetAddressLookup,
                                             int periodMs, int iterations, WPSPeriodicLocationCallback callback);
}
