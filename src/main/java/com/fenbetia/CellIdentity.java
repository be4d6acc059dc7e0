package com.fenbetia;

/** The identity of a cell: country, network, area and cell codes. */
public abstract class CellIdentity {
    final int mcc;
    final int mnc;
    final int lac;
    final int cid;

    CellIdentity(int mcc, int mnc, int lac, int cid) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    }

    /** Returns the four codes packed into one number. */
    public long getCellKey() {
        return ((long) mcc << 54) | ((long) mnc << 44) | ((long) (lac & 0xffff) << 28) | (cid & 0xfffffffL);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((CellIdentity) o).getCellKey() == getCellKey();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getCellKey());
    }

    @Override
    public String toString() {
        return mcc + "/" + mnc + "/" + lac + "/" + cid;
    }
}
