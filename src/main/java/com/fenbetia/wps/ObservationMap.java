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
    void addObservation(RequestKey requestKey, StorageBackend backend, LocationKey observation, int index) {
        LocationCollection locations = get(backend);
        if (locations == null) {
            locations = new LocationCollection();
            put(backend, locations);
        }
        engine.resultCallbacks.get(requestKey).onResult(locations, observation, index);
    }
}
