package com.ixnoria.core;

/** A Listener interface of broadcaster */
public interface IBroadcastListener {
    /**
     * broadcast an event
     *
     * @param action event name
     * @param data event data
     */
    public void onBroadcast(String action, Object data);
}
