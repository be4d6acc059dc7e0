package com.fenbetia;

import java.nio.charset.StandardCharsets;

/** Text to bytes. */
public final class TextCodec {
    private TextCodec() {
    }

    /** Returns the UTF-8 bytes of the text. */
    public static byte[] encode(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
