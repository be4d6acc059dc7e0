package com.fenbetia.wps;

import com.fenbetia.LocationFix;
import java.util.Comparator;

final class FirstElementComparator implements Comparator<FixPair> {
    @Override
    public int compare(FixPair e1, FixPair e2) {
        return LocationFix.COMPARATOR.compare(e1.first, e2.first);
    }
}
