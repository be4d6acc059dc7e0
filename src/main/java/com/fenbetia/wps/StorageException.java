package com.fenbetia.wps;

/** Thrown when a lookup in storage fails. */
@SuppressWarnings("serial")
class StorageException extends Exception {
}
