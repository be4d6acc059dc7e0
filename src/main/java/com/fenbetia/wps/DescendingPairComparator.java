package com.fenbetia.wps;

import com.fenbetia.Pair;

import java.util.Comparator;

class DescendingPairComparator implements Comparator<Pair<Integer,Rank>> {
    @Override
    public int compare(Pair<Integer,Rank> x, Pair<Integer,Rank> y) {
        // reverse operands to get descending order
        return y.compareTo(x);
    }
}
