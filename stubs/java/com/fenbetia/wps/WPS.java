// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

import android.content.Context;

/**
 * The positioning engine. Registration succeeds and tiling settings are kept, but no location can
 * be determined: there is no engine or server behind it.
 */
public class WPS {
    private String tilingDir;
    private long maxDataSizePerSession;
    private long maxDataSizeTotal;
    private TilingListener tilingListener;

    public WPS(Context context) {
    }

    public static String getVersion() {
        return "stand-in";
    }

    /** Reports success and then done. */
    public void registerUser(WPSAuthentication authentication, WPSAuthentication newAuthentication,
                             RegistrationCallback callback) {
        callback.handleSuccess();
        callback.done();
    }

    /** Keeps the tiling settings; no tiles are fetched, so the listener is never called. */
    public void setTiling(String dir, long maxDataSizePerSession, long maxDataSizeTotal, TilingListener listener) {
        this.tilingDir = dir;
        this.maxDataSizePerSession = maxDataSizePerSession;
        this.maxDataSizeTotal = maxDataSizeTotal;
        this.tilingListener = listener;
    }

    /** Reports that no location can be determined, and then done. */
    public void getLocation(WPSAuthentication authentication, WPSStreetAddressLookup streetAddressLookup,
                            WPSLocationCallback callback) {
        callback.handleError(WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED);
        callback.done();
    }
}
