/*
 * Holds a storage backend, a location key and an index together as one unit; all three fields are
 * final.
 */
package com.fenbetia.wps;

class PendingLookup {
    final StorageBackend backend;
    final LocationKey key;
    final int index;

    PendingLookup(final StorageBackend backend, final LocationKey key,
            final int index) {
        this.backend = backend;
        this.key = key;
        this.index = index;
    }
}
