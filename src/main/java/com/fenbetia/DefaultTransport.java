/*
 * Sends the transport's HTTP calls through one Apache DefaultHttpClient per instance: plain GETs,
 * UTF-8 POSTs to a full URL, and POSTs to a path under the server URL. Every request passes
 * through execute, which adds the User-Agent and wraps the response in an HttpResult.
 */
package com.fenbetia;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/** The transport used when no other is installed: Apache HttpClient requests. */
final class DefaultTransport extends HttpTransport {
    private final DefaultHttpClient client = new DefaultHttpClient();

    private HttpResult execute(HttpUriRequest request) throws IOException {
        request.setHeader("User-Agent", getUserAgent());
        return new HttpResponseAdapter(client.execute(request));
    }

    private HttpResult post(String url, String body) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, "UTF-8"));
        return execute(post);
    }

    @Override
    protected HttpResult openConnection(String url) throws IOException {
        return execute(new HttpGet(url));
    }

    @Override
    protected HttpResult createRequest(String url, String body) throws IOException {
        return post(url, body);
    }

    /** Posts the body to the relative URL on the server, with the parameter as its query. */
    @Override
    protected HttpResult createRequestWithBody(String relativeUrl, String imeiParam, String body) throws IOException {
        // Nothing is inserted between server and path: with server S, path r and parameter p the
        // URL is Sr?p, so one side must supply the slash.
        return post(getServerUrl() + relativeUrl + "?" + imeiParam, body);
    }

    /** Not supported by this transport. */
    @Override
    public void connect(String relativeUrl, int type, String key, String body) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected HttpTransport clone() {
        // The copy gets a fresh client instead of sharing this one's.
        return new DefaultTransport();
    }
}
