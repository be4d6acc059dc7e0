package com.fenbetia;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/** Passes phone state changes to a {@link GsmScanner}. */
final class ScanListener extends PhoneStateListener {
    private final GsmScanner scanner;

    ScanListener(GsmScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        GsmScanner.access$100(scanner, signalStrength);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        GsmScanner.access$200(scanner, location);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        GsmScanner.access$300(scanner, serviceState);
    }
}
