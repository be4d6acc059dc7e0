package com.fenbetia.wps;

/** Thrown when positioning data is invalid. */
@SuppressWarnings("serial")
class InvalidDataException extends PositionException {
    InvalidDataException(String message) {
        super(message);
    }
}
