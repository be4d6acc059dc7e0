package com.fenbetia.wps;

/** Thrown when a location data file is corrupt. */
@SuppressWarnings("serial")
class CorruptDataException extends Exception {
    CorruptDataException(String message) {
        super(message);
    }
}
