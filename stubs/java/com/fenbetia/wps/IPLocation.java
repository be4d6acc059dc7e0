// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** A location found from the IP address. */
public interface IPLocation {
    double getLatitude();

    double getLongitude();
}
