// Stand-in for the WPS positioning engine and its server behind ALSkyhook (not rebuilt): see README, "Stand-ins (stubs/)".
package com.fenbetia.wps;

/** Whether a callback wants the engine to go on. */
public enum WPSContinuation {
    WPS_CONTINUE,
    WPS_STOP
}
