package com.fenbetia.wps;

import com.fenbetia.ComparablePair;

import java.util.Comparator;

class DescendingPairComparator implements Comparator<ComparablePair<Integer,Rank>> {
    @Override
    public int compare(ComparablePair<Integer,Rank> x, ComparablePair<Integer,Rank> y) {
        // reverse operands to get descending order
        return y.compareTo(x);
    }
}
