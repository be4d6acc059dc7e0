package com.fenbetia;

/** Lets {@link LogBridge#resolveInt} toggle {@link SdkStatus#flag}. */
public final class SdkConfig {
    public static boolean enabled;

    private SdkConfig() {
    }
}
