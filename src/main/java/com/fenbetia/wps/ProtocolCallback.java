package com.fenbetia.wps;

import java.io.InputStream;
import java.util.List;

/**
 * A set of methods for notification of decoded protocol data.
 */
interface ProtocolCallback {
    void onMessage(int code, String value);

    void onError(int code, String value);

    void onResult(List<ProtocolElement> cookies, List<ProtocolElement> apDefinitions,
                    boolean full, List<ProtocolElement> options);

    /**
     * @param is an {@link InputStream} for reading the data.
     * @param length the length of the data.
     */
    void onData(ProtocolElement firstKind, InputStream is, long length, int offset);
}
