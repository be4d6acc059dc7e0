/*
 * Predicate over history entries that keeps the newest ones, meant to be applied in order, once
 * per entry, since it answers one entry late.
 */
package com.fenbetia.wps;

import com.fenbetia.HistoryEntry;
import com.fenbetia.LogState;
import com.fenbetia.Predicate;

class EntryAgeFilter implements Predicate<HistoryEntry> {
    final EntryStore store;
    final int minEntries;
    final LogState now;
    final long minAge;

    private int count;
    private boolean pending;

    EntryAgeFilter(EntryStore store, int minEntries, LogState now, long minAge) {
        this.store = store;

        this.minEntries = minEntries;
        this.now = now;
        this.minAge = minAge;
        this.count = 0;
        this.pending = true;
    }

    /** Answers with the decision computed for the previous entry. */
    @Override
    public boolean eval(HistoryEntry entry) {
        boolean prior = pending;

        // With minEntries 3, the first three calls return true regardless of age; from the fourth
        // call onward each answer reflects whether the previous entry was still younger than
        // minAge.
        pending = count < minEntries - 1 || entry.getAge().millisUntil(now) < minAge;
        count++;
        return prior;
    }
}
