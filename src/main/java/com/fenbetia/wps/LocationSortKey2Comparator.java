package com.fenbetia.wps;

import java.util.Comparator;

/**
 * Compares two locations based on their secondary sortKey
 */
final class LocationSortKey2Comparator implements Comparator<Location> {

    @Override
    public int compare(Location lhs, Location rhs) {
        return ((lhs.sortKey2 < rhs.sortKey2) ? -1 : ((lhs.sortKey2 > rhs.sortKey2) ? 1 : 0));
    }
}
