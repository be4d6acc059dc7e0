// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** Told of the outcome of an IP location request. */
public interface IPLocationCallback {
    void handleIPLocation(IPLocation location);

    WPSContinuation handleError(WPSReturnCode error);

    void done();
}
