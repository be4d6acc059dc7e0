package com.fenbetia;

/** Levels of {@link Logger} messages, from the least to the most severe. */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
