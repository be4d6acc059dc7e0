package com.fenbetia.wps;

import java.util.HashMap;
import java.util.Map;

/** The engine that collects location records for requests. */
class LocationEngine {
    /** While it is not 0, {@link SortedIndex#findIndex} stops at its first probe. */
    static int flowFlag;

    /** The callback of each pending request. */
    final Map<RequestKey, ResultCallback> resultCallbacks = new HashMap<RequestKey, ResultCallback>();
}
