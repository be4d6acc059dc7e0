// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** Told of the outcome of {@link WPS#registerUser}. */
public interface RegistrationCallback {
    void handleSuccess();

    WPSContinuation handleError(WPSReturnCode error);

    void done();
}
