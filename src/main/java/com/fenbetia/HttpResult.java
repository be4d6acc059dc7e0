package com.fenbetia;

import java.io.IOException;
import java.io.InputStream;

/** The status and content of an HTTP response. */
public class HttpResult {
    int statusCode;
    String reasonPhrase;
    InputStream content;
    long contentLength;
    String contentType;

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    /** Closes the content stream. */
    public void close() throws IOException {
        if (content != null) {
            content.close();
        }
    }
}
