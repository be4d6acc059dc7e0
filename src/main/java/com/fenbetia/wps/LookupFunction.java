package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.SourceId;

/** Looks up the record of a signal source, with a count, in a storage backend. */
interface LookupFunction {
    Pair<LocationKey, Integer> lookup(StorageBackend backend, SourceId sourceId) throws StorageException;
}
