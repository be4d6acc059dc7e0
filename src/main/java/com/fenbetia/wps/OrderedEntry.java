/*
 * Entry of an ordered store that pairs its owning store with a fixed key and a value slot that
 * starts null; ordering and text both depend only on the key, so entries with equal keys compare
 * as 0 whatever their owner or value.
 */
package com.fenbetia.wps;

class OrderedEntry implements Comparable<OrderedEntry> {
    final OrderedStore owner;
    final EntryKey key;
    /**
     * Left mutable and null until a backend is attached.
     */
    StorageBackend value;

    public OrderedEntry(OrderedStore owner, EntryKey key) {
        this.owner = owner;
        this.key = key;
        value = null;
    }

    /** Compare entries by key. */
    @Override
    public int compareTo(OrderedEntry other) {
        return EntryKey.COMPARATOR.compare(key, other.key);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
