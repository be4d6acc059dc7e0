/*
 * Orders pairs by their first LocationFix using LocationFix.COMPARATOR; the second element never
 * affects the result.
 */
package com.fenbetia.wps;

import com.fenbetia.LocationFix;
import com.fenbetia.Pair;
import java.util.Comparator;

final class FirstElementComparator implements Comparator<Pair<LocationFix, ?>> {
    @Override
    public int compare(Pair<LocationFix, ?> e1, Pair<LocationFix, ?> e2) {
        return LocationFix.COMPARATOR.compare(e1.first, e2.first);
    }
}
