/*
 * Keeps one in-memory map from source id to its LocationKey and store count; most methods lock the
 * instance. Store reads through findWithCount, so all lookups see the same record. After close,
 * the map is empty and open stays false, so every lookup and store throws DatabaseException.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.SourceId;
import com.fenbetia.WcdmaCellIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * The storage used when no other is installed. It keeps the records in memory, with the number
 * of times each source was stored; it has no cell records.
 */
final class DefaultStorageBackend extends StorageBackend {
    private final Map<SourceId, Pair<LocationKey, Integer>> records = new HashMap<SourceId, Pair<LocationKey, Integer>>();
    private boolean open = true;

    /**
     * Prefix and suffix are ignored; each instance starts empty and open.
     */
    DefaultStorageBackend(String prefix, String suffix) {
    }

    @Override
    protected StorageBackend createInstance(String prefix, String suffix) {
        return new DefaultStorageBackend(prefix, suffix);
    }

    private void checkOpen() {
        if (!open) {
            throw new DatabaseException("closed");
        }
    }

    @Override
    public synchronized LocationKey findByKey(SourceId sourceId) {
        Pair<LocationKey, Integer> p = findWithCount(sourceId);
        return p == null ? null : p.first;
    }

    @Override
    public synchronized CellRecord findByQuery(WcdmaCellIdentity cell) {
        checkOpen();
        return null;
    }

    @Override
    public synchronized LocationKey store(SourceId sourceId) {
        Pair<LocationKey, Integer> p = findWithCount(sourceId);
        LocationKey key = p == null ? new LocationKey(sourceId) : p.first;
        // The first store of a source records count 1, and each later store keeps its key and adds
        // one, so a third store leaves 3.
        records.put(sourceId, Pair.of(key, p == null ? 1 : p.second + 1));
        return key;
    }

    @Override
    public synchronized Pair<LocationKey, Integer> findWithCount(SourceId sourceId) {
        checkOpen();
        return records.get(sourceId);
    }

    @Override
    public void flush() {
    }

    @Override
    public synchronized void close() {
        open = false;
        records.clear();
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }
}
