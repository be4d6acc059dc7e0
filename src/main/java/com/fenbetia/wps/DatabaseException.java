package com.fenbetia.wps;

/** Thrown when a {@link StorageBackend} cannot be used. */
@SuppressWarnings("serial")
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
