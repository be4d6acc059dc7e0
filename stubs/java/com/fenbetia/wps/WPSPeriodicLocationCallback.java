// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** Told of each location of a periodic request. */
public interface WPSPeriodicLocationCallback {
    WPSContinuation handleWPSPeriodicLocation(WPSLocation location);

    WPSContinuation handleError(WPSReturnCode error);

    void done();
}
