package com.fenbetia;

/** A cell given by its country, network, area and cell codes. */
public final class GsmCellIdentity extends CellIdentity {
    private GsmCellIdentity(int mcc, int mnc, int lac, int cid) {
        super(mcc, mnc, lac, cid);
    }

    /** Returns the cell, or null if a code is out of range. */
    public static GsmCellIdentity create(int mcc, int mnc, int cid, int lac) {
        if (!CodePair.isValid(mcc, mnc) || cid < 0 || lac < 0) {
            return null;
        }
        return new GsmCellIdentity(mcc, mnc, lac, cid);
    }
}
