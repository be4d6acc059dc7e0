/*
 * Result callback that passes each reported key to the collection's addSecondary, ignoring the
 * index argument.
 */
package com.fenbetia.wps;

class SecondaryActionVisitor implements ResultCallback {
    final LookupEngine owner;

    SecondaryActionVisitor(LookupEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationCollection locations, LocationKey key, int index) {
        locations.addSecondary(key);
    }
}
