package com.fenbetia.wps;

class PendingLookup {
    final StorageBackend wifi;
    final LocationKey point;
    final int index;

    PendingLookup(final StorageBackend wifi, final LocationKey point,
            final int index) {
        this.wifi = wifi;
        this.point = point;
        this.index = index;
    }
}
