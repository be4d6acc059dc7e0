package com.fenbetia;

/** Lets {@link CollectionUtils#mergeWalk} arm {@link DebugFlags#breakFlag}. */
public final class DebugSwitch {
    public static boolean enabled;

    private DebugSwitch() {
    }
}
