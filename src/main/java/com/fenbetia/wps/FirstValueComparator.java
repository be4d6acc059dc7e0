package com.fenbetia.wps;

import java.util.Comparator;

final class FirstValueComparator implements Comparator<FixPair> {
    @Override
    public int compare(FixPair e1, FixPair e2) {
        return e1.first.getValue() > e2.first.getValue() ? 1 : (e1.first
            .getValue() < e2.first.getValue() ? -1 : 0);
    }
}
