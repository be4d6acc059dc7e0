/*
 * Lookup function that delegates to the backend's findWithCount, returning its key-and-integer
 * pair unchanged; StorageException propagates to the caller.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.SourceId;

class SignalLookup implements LookupFunction {
    final LookupEngine owner;

    SignalLookup(LookupEngine owner) {
        this.owner = owner;
    }

    @Override
    public Pair<LocationKey, Integer> lookup(StorageBackend backend, SourceId sourceId) throws StorageException {
        return backend.findWithCount(sourceId);
    }
}
