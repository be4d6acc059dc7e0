package com.fenbetia;

/**
 * A WCDMA cell, given either by its area and cell codes or, for a neighbour, only by its primary
 * scrambling code; the latter is incomplete.
 */
public final class WcdmaCellIdentity extends CellIdentity {
    private final boolean complete;

    private WcdmaCellIdentity(int mcc, int mnc, int lac, int cid, boolean complete) {
        super(mcc, mnc, lac, cid);
        this.complete = complete;
    }

    /** Returns the cell, or null if a code is out of range. */
    public static WcdmaCellIdentity create(int mcc, int mnc, int cid, int lac) {
        if (!CodePair.isValid(mcc, mnc) || cid < 0 || lac < 0) {
            return null;
        }
        return new WcdmaCellIdentity(mcc, mnc, lac, cid, true);
    }

    /** Returns the cell known by its primary scrambling code only, or null if a code is out of range. */
    public static WcdmaCellIdentity createFromPsc(int mcc, int mnc, int psc) {
        if (!CodePair.isValid(mcc, mnc) || psc < 0) {
            return null;
        }
        return new WcdmaCellIdentity(mcc, mnc, 0xffff, psc, false);
    }

    /** Returns whether the area and cell codes are known. */
    public boolean isComplete() {
        return complete;
    }

    public int getCellId() {
        return cid;
    }

    /** Returns the country and network codes. */
    public CodePair getCarrier() {
        return new CodePair(mcc, mnc);
    }
}
