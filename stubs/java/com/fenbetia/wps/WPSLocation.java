// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** A location found by the engine. */
public interface WPSLocation {
    double getLatitude();

    double getLongitude();

    /** Returns the speed in km/h. */
    double getSpeed();

    /** Returns the horizontal position error in metres. */
    int getHPE();

    /** Returns the bearing in degrees. */
    double getBearing();

    /** Returns the time in milliseconds since the epoch. */
    long getTime();
}
