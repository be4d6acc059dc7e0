/*
 * Holds an engine's current mode and an optional pending mode, which subclasses fill in through
 * the abstract lifecycle, event, scan, connectivity and power hooks. A new mode is staged with
 * setPending and only takes effect when swapPending promotes it, so a transition can be queued and
 * applied later. The mode accessors share one monitor, which keeps staging and promotion atomic
 * with respect to each other. Subclasses report activity through isActive, which is false unless
 * overridden.
 */
package com.fenbetia.wps;

import com.fenbetia.ConnectivityInfo;
import com.fenbetia.EngineContext;
import com.fenbetia.EngineEvent;
import com.fenbetia.LogState;
import com.fenbetia.PowerSource;
import com.fenbetia.ScannedBeacon;

import java.util.Collection;
import java.util.List;

abstract class AbstractEngineState implements EngineState {
    private EngineMode current;
    private EngineMode pending;

    AbstractEngineState(EngineMode initial) {
        current = initial;
        pending = null;
    }

    boolean isActive() {
        return false;
    }

    /**
     * Replaces any mode already staged, so only the latest request survives; always returns true,
     * and staging null simply clears the pending mode.
     */
    synchronized boolean setPending(EngineMode state) {
        pending = state;
        return true;
    }

    synchronized EngineMode getCurrent() {
        return current;
    }

    synchronized boolean hasPending() {
        return pending != null;
    }

    /**
     * Promotes the staged mode and clears it in one locked step, returning false and leaving the
     * current mode untouched when nothing is staged.
     */
    synchronized boolean swapPending() {
        boolean res = hasPending();

        if (res) {
            current = pending;
            pending = null;
        }

        return res;
    }

    abstract void init();
    abstract void abort();
    abstract void restart();

    abstract boolean reportedFirstFix(LogState oldestFix);

    abstract WPSContinuation handleEvents(List<EngineEvent> events, EngineContext state);
    abstract WPSContinuation handleScan(WifiScan scan, EngineContext state, boolean isRssiOnly, List<ScannedBeacon> beacons);

    abstract void updateConnectivity(Collection<ConnectivityInfo> connectivity);
    abstract void updatePowerSource(PowerSource source);
}
