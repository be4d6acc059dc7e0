/*
 * Compares two objects by casting the first to Comparable and calling its compareTo.
 */
package com.fenbetia;

import java.util.Comparator;

final class NaturalComparator implements Comparator<Object> {
    @Override
    @SuppressWarnings({"unchecked"})
    public int compare(Object t, Object u) {
        return ((Comparable) t).compareTo(u);
    }
}
