package com.fenbetia;

/** Lets {@link CollectionUtils#mergeWalk} arm {@link DebugFlags#DEBUG1289}. */
public final class DebugSwitch {
    public static boolean enabled;

    private DebugSwitch() {
    }
}
