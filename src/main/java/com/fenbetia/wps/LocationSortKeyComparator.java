package com.fenbetia.wps;

import java.util.Comparator;

/**
 * Compares two locations based on their primary sortKey
 */
final class LocationSortKeyComparator implements Comparator<Location> {

    @Override
    public int compare(Location lhs, Location rhs) {
        return ((lhs.sortKey < rhs.sortKey) ? -1 : ((lhs.sortKey > rhs.sortKey) ? 1 : 0));
    }
}
