package com.fenbetia.wps;

import java.util.Comparator;

/** The key of an {@link OrderedEntry}. */
interface EntryKey {
    /** Orders keys by their text. */
    Comparator<EntryKey> COMPARATOR = new Comparator<EntryKey>() {
        @Override
        public int compare(EntryKey a, EntryKey b) {
            return a.toString().compareTo(b.toString());
        }
    };
}
