package com.fenbetia;

/** Status flag that {@link LogBridge#resolveInt} toggles while {@link SdkConfig#enabled} is set. */
public final class SdkStatus {
    public static boolean flag;

    private SdkStatus() {
    }
}
