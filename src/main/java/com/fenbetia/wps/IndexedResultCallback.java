/*
 * Result callback that stores each lookup result in the location collection under its key and
 * index.
 */
package com.fenbetia.wps;

class IndexedResultCallback implements ResultCallback {
    final LookupEngine owner;

    IndexedResultCallback(LookupEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationCollection locations, LocationKey key, int index) {
        locations.putIndexed(key, index);
    }
}
