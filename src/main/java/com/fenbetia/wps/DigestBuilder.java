package com.fenbetia.wps;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Builds the 16-byte MD5 digest of the bytes given to it. */
final class DigestBuilder {
    private final MessageDigest md;

    DigestBuilder() {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    DigestBuilder update(byte[] bytes) {
        md.update(bytes);
        return this;
    }

    byte[] digest() {
        return md.digest();
    }
}
