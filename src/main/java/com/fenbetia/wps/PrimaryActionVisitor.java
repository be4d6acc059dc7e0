/*
 * Result callback that passes each reported key to the collection's addPrimary, ignoring the index
 * argument.
 */
package com.fenbetia.wps;

class PrimaryActionVisitor implements ResultCallback {
    final LookupEngine owner;

    PrimaryActionVisitor(LookupEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationCollection locations, LocationKey key, int index) {
        locations.addPrimary(key);
    }
}
