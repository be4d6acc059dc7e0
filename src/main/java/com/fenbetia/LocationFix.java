package com.fenbetia;

import java.util.Comparator;

/** A location fix. */
public interface LocationFix {
    /** Orders fixes from the oldest to the newest. */
    Comparator<LocationFix> COMPARATOR = new Comparator<LocationFix>() {
        @Override
        public int compare(LocationFix a, LocationFix b) {
            return a.getAge().compareTo(b.getAge());
        }
    };

    /** Returns the time of the fix. */
    LogState getAge();

    double getLatitude();

    double getLongitude();

    /** Returns the horizontal position error in metres. */
    int getHPE();

    boolean isPrecise();

    /** Returns the value the fix is ranked by. */
    double getValue();
}
