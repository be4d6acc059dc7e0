/*
 * Orders pairs ascending by the numeric value of their first LocationFix, returning 1, -1 or 0;
 * the second element is ignored.
 */
package com.fenbetia.wps;

import com.fenbetia.LocationFix;
import com.fenbetia.Pair;

import java.util.Comparator;

final class FirstValueComparator implements Comparator<Pair<LocationFix, ?>> {
    @Override
    public int compare(Pair<LocationFix, ?> e1, Pair<LocationFix, ?> e2) {
        return e1.first.getValue() > e2.first.getValue() ? 1 : (e1.first
            .getValue() < e2.first.getValue() ? -1 : 0);
    }
}
