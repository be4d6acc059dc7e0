package com.fenbetia.wps;

import java.util.HashMap;

/**
 * A map keyed by a {@link StorageBackend} whose values are
 * {@link LocationCollection}s.
 */
class ObservationMap extends HashMap<StorageBackend, LocationCollection> {
    final LocationEngine engine;

    /**
     * Constructs a new map.
     */
    ObservationMap(LocationEngine engine) {
        this.engine = engine;
    }

    /**
     * Adds an observation to the collection for the backend, creating the collection if needed,
     * and passes it to the result callback registered under the given key.
     * @param backend the {@link StorageBackend}.
     * @param observation the location record.
     */
    void addObservation(RequestKey timeStamp, StorageBackend backend, LocationKey observation, int status) {
        LocationCollection v = get(backend);
        if (v == null) {
            v = new LocationCollection();
            put(backend, v);
        }
        engine.resultCallbacks.get(timeStamp).onResult(v, observation, status);
    }
}
