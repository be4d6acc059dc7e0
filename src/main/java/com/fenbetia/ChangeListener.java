package com.fenbetia;

/**
 * Receives notifications about changed ranges of items.
 */
public interface ChangeListener {
    /**
     * Callback invoked when items are added.
     * @param startPosition the position at which items are added;
     * @param itemCount the number of added items.
     */
    void onAdded(int startPosition, int itemCount);

    /**
     * Callback invoked when items are updated.
     * @param startPosition the position at which items are updated;
     * @param itemCount the number of updated items.
     */
    void onUpdated(int startPosition, int itemCount);

    /**
     * Callback invoked when items are removed.
     * @param startPosition the position at which items are removed;
     * @param itemCount the number of removed items.
     */
    void onRemoved(int startPosition, int itemCount);
}
