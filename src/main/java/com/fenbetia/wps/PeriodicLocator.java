/*
 * Requests XPS locations, delivered to a periodic callback, with a minimum time between
 * calculations and a timeout.
 */
package com.fenbetia.wps;

/** Delivers locations periodically. */
interface PeriodicLocator {
    void getXPSLocation(WPSAuthentication authentication, int minTimeBetweenPositionCalculations,
                        int xpsTimeout, WPSPeriodicLocationCallback locationCallback);
}
