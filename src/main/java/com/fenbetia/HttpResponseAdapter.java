package com.fenbetia;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * A {@code HttpResult} that encapsulates an {@code HttpResponse} object.
 */
final class HttpResponseAdapter extends HttpResult {
    /**
     * The entity.
     */
    HttpEntity entity;

    /**
     * Creates an {@code HttpResult} from an {@code HttpResponse}.
     * @param response the {@code HttpResponse}.
     * @exception IOException on I/O errors.
     */
    HttpResponseAdapter(HttpResponse response) throws IOException {
        statusCode = response.getStatusLine().getStatusCode();
        reasonPhrase = response.getStatusLine().getReasonPhrase();

        entity = response.getEntity();

        if (entity != null) {
            content = entity.getContent();
            contentLength = entity.getContentLength();

            if(entity.getContentType() != null) {
                contentType = entity.getContentType().getValue();
            }
        }
    }

    /**
     * Closes the result and consumes the content of the entity.
     * @exception IOException on I/O errors.
     */
    @Override
    public void close() throws IOException {
        super.close();
        if (entity != null) {
            entity.consumeContent();
        }
   }
}
