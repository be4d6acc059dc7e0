// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** Outcomes of engine calls. */
public enum WPSReturnCode {
    WPS_OK,
    WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED
}
