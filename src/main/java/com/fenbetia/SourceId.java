package com.fenbetia;

/** The id of a signal source; its text form has at least 8 characters. */
public interface SourceId {
    long toLong();
}
