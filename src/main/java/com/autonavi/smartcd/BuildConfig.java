package com.autonavi.smartcd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
