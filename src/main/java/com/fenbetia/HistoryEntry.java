package com.fenbetia;

/** An entry of a history. */
public interface HistoryEntry {
    /** Returns the time of the entry. */
    LogState getAge();
}
