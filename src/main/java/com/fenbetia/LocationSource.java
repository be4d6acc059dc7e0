package com.fenbetia;

import java.util.ArrayList;

/** A source of cell scan results. {@link #notifyUpdate} wakes the threads waiting on it. */
public abstract class LocationSource {
    /** Creates a source of the same kind as this one. */
    protected abstract LocationSource createProvider(ConfigSource configSource);

    public abstract boolean requestUpdate();

    public abstract void start() throws DataException;

    public abstract void stop();

    public abstract String getProviderName();

    /** Moves the results gathered since the last call into the list. */
    public abstract void drainResults(ArrayList<CellScanResult> results);

    /** Wakes the threads waiting for new results. */
    protected final synchronized void notifyUpdate() {
        notifyAll();
    }
}
