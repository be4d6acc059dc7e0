package com.fenbetia.wps;

class IndexedResultCallback implements ResultCallback {
    final LookupEngine owner;

    IndexedResultCallback(LookupEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationCollection lr, LocationKey key, int numIndices) {
        lr.putIndexed(key, numIndices);
    }
}
