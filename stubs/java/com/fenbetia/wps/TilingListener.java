// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** Told of each tile fetched. */
public interface TilingListener {
    WPSContinuation tilingCallback(int tileNumber, int tileTotal);
}
