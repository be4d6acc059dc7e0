package com.fenbetia;

import java.util.List;

/**
 * Moves the elements common to two lists to the front of each list, in order; {@link #count} counts
 * them. Used with {@link CollectionUtils#mergeWalk}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class Intersector implements ChangeListener {
    private final List with;
    private final List old;
    int count;

    Intersector(List with, List old) {
        this.with = with;
        this.old = old;
    }

    @Override
    public void onAdded(int withIndex, int oldIndex) {
    }

    @Override
    public void onRemoved(int withIndex, int oldIndex) {
    }

    @Override
    public void onUpdated(int withIndex, int oldIndex) {
        with.set(count, with.get(withIndex));
        old.set(count, old.get(oldIndex));
        count++;
    }
}
