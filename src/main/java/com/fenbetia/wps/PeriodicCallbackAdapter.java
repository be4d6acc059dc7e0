package com.fenbetia.wps;

/**
 * Forwards the first periodic location to a callback and stops; if no location was delivered, the last error is
 * reported when done.
 */
final class PeriodicCallbackAdapter implements WPSPeriodicLocationCallback
{

    final LocationManager locationManager;
    private final WPSLocationCallback callback;
    private WPSReturnCode lastReturnCode;

    /**
     * Creates an adapter on behalf of {@code callback}.
     * 
     * @param locationManager the Manager that is trying to do the periodic location
     * @param callback the callback to notify of success/failure
     */
    PeriodicCallbackAdapter(final LocationManager locationManager, final WPSLocationCallback callback)
    {
        this.locationManager = locationManager;
        this.callback = callback;
        this.lastReturnCode = WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED;
    }

    @Override
    public void done()
    {
        if (lastReturnCode != WPSReturnCode.WPS_OK) {
            locationManager.reportError(callback, lastReturnCode);
        }

        LocationManager.removeCallback(locationManager, callback);
    }

    @Override
    public WPSContinuation handleError(final WPSReturnCode error)
    {
        lastReturnCode = error;
        return WPSContinuation.WPS_CONTINUE;
    }

    @Override
    public WPSContinuation handleWPSPeriodicLocation(final WPSLocation location)
    {
        callback.handleWPSLocation(location);
        lastReturnCode = WPSReturnCode.WPS_OK;
        return WPSContinuation.WPS_STOP;
    }

}
