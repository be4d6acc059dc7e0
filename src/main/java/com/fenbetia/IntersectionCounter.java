package com.fenbetia;

/** Counts the elements common to two lists. Used with {@link CollectionUtils#mergeWalk}. */
final class IntersectionCounter implements ChangeListener {
    int count;

    @Override
    public void onAdded(int withIndex, int oldIndex) {
    }

    @Override
    public void onRemoved(int withIndex, int oldIndex) {
    }

    @Override
    public void onUpdated(int withIndex, int oldIndex) {
        count++;
    }
}
