package com.fenbetia;

import java.util.Comparator;

/** Something with a name. */
public interface NamedItem {
    /** Orders items by name. */
    Comparator<NamedItem> COMPARATOR = new NameComparator();

    String getName();
}
