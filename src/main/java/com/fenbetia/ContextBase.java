package com.fenbetia;

/** Checks made against the app's context. */
public abstract class ContextBase {
    /** Creates a checker of the same kind as this one. */
    protected abstract ContextBase createInstance(ConfigSource configSource);

    public abstract boolean hasPermission();
}
