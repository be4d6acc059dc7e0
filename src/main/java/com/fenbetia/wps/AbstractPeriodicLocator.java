/*
 * Base for locators that keep producing positions: it reports itself active and turns the
 * seconds-based XPS request into a periodic request in milliseconds with no street address lookup,
 * leaving getPeriodicLocation to subclasses or the parent.
 */
package com.fenbetia.wps;

import com.fenbetia.ConfigSource;

abstract class AbstractPeriodicLocator extends AbstractLocator implements PeriodicLocator {
    protected AbstractPeriodicLocator(ConfigSource configSource) {
        super(configSource);
    }

    @Override
    protected boolean isActive() {
        return true;
    }

    /** Equivalent to using "no street address lookup" and the given period. */
    @Override
    public void getXPSLocation(WPSAuthentication authentication,
                               int minTimeBetweenPositionCalculations,
                               int xpsTimeout,
                               WPSPeriodicLocationCallback locationCallback) {
        // Seconds to milliseconds, for example 5 becomes 5000.
        int periodMs = 1000 * minTimeBetweenPositionCalculations;

        getPeriodicLocation(authentication, WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP,
                            periodMs, 0, locationCallback);
    }
}
