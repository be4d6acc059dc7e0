package com.fenbetia;

/** Base of objects that dispatch updates to the threads waiting on them. */
public class Debug {
    /** Debug switch; {@link HttpTransport#reportProgress} toggles it while tracing. */
    public static boolean enabled;

    /** Wakes the threads waiting on this object. */
    protected synchronized void dispatch() {
        notifyAll();
    }
}
