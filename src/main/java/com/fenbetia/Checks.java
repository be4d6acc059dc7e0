package com.fenbetia;

/** Hook for consistency checks run by the assertion helpers of {@link CollectionUtils}. */
final class Checks {
    private Checks() {
    }

    /** This build has no further checks to run. */
    static void verify() {
    }
}
