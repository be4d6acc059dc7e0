package com.fenbetia;

/** Debug counter; while it is not 0, the loops of {@link CollectionUtils} stop after one element. */
public final class DebugFlags {
    public static int breakFlag;

    private DebugFlags() {
    }
}
