package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.SourceId;

class SignalLookup implements LookupFunction {
    final LookupEngine owner;

    SignalLookup(LookupEngine owner) {
        this.owner = owner;
    }

    @Override
    public Pair<LocationKey, Integer> lookup(StorageBackend wifi, SourceId bin) throws StorageException {
        return wifi.findWithCount(bin);
    }
}
