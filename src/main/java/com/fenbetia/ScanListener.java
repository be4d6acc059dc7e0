/*
 * Forwards each signal-strength, cell-location and service-state callback from the telephony
 * framework, unchanged, to a static dispatch method of GsmScanner, along with the scanner given at
 * construction.
 */
package com.fenbetia;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/** Passes phone state changes to a {@link GsmScanner}. */
final class ScanListener extends PhoneStateListener {
    /**
     * The one scanner that every callback is passed to.
     */
    private final GsmScanner scanner;

    ScanListener(GsmScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        GsmScanner.dispatchSignalStrengths(scanner, signalStrength);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        GsmScanner.dispatchCellLocation(scanner, location);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        GsmScanner.dispatchServiceState(scanner, serviceState);
    }
}
