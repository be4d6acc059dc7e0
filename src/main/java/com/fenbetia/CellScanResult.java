package com.fenbetia;

/** A cell seen in a scan, with its signal strength in dBm and the time it was seen. */
public final class CellScanResult {
    private final CellIdentity identity;
    private final int type;
    private final int signal;
    private final long time;
    private final LogState state;

    public CellScanResult(CellIdentity identity, int type, int signal, long time, LogState state) {
        this.identity = identity;
        this.type = type;
        this.signal = signal;
        this.time = time;
        this.state = state;
    }

    /** Converts a GSM signal strength in ASU (0-31) to dBm. */
    public static int convertGsmSignal(int asu) {
        return -113 + 2 * asu;
    }

    /** Converts an LTE signal strength in ASU (RSRP, 0-97) to dBm. */
    public static int convertLteSignal(int asu) {
        return asu - 140;
    }

    /** Converts a WCDMA signal strength in ASU (RSCP, 0-96) to dBm. */
    public static int convertWcdmaSignal(int asu) {
        return asu - 120;
    }

    public CellIdentity getIdentity() {
        return identity;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellScanResult)) {
            return false;
        }
        CellScanResult r = (CellScanResult) o;
        return identity.equals(r.identity) && type == r.type && signal == r.signal && time == r.time;
    }

    @Override
    public int hashCode() {
        return identity.hashCode() * 31 + signal;
    }

    @Override
    public String toString() {
        return identity + " " + signal + "dBm @" + state;
    }
}
