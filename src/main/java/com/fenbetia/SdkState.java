package com.fenbetia;

/** Debug mode of {@link XmlParser}; 0 is normal operation. */
public final class SdkState {
    public static int mode;

    private SdkState() {
    }
}
