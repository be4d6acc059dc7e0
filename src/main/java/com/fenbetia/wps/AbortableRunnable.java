package com.fenbetia.wps;

/** A runnable that can be asked to stop. */
public interface AbortableRunnable extends Runnable {
    void abort();
}
