package com.fenbetia.wps;

/** Thrown when a position cannot be read. */
@SuppressWarnings("serial")
public class PositionException extends Exception {
    public PositionException(String message) {
        super(message);
    }
}
