package com.fenbetia;

import com.fenbetia.wps.WPS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Performs the web service requests sent to the server. A transport is
 * obtained through {@link #getInstance()}.
 */
public abstract class HttpTransport {
    /**
     * Flag read by the progress reporting.
     */
    public static int traceFlag = 0;

    private static final String strings[] = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * The logger.
     */
    protected static final Logger log = Logger.getLogger(HttpTransport.class);

    /**
     * The instance.
     */
    private static HttpTransport instance = null;

    /**
     * The destination URL base.
     */
    private static String serverUrl = null;

    static {
        setServerUrl(decode(toChars("")));
    }

    /**
     * Performs a request for {@code baseUrl + relativeUrl} and logs the
     * request and the response.
     * @param baseUrl the base URL.
     * @param relativeUrl the URL of the resource, without the base URL.
     * @return The results of the HTTP transaction.
     * @exception IOException on I/O errors.
     */
    public final HttpResult fetch(String baseUrl, String relativeUrl) throws IOException {
        String url = baseUrl + relativeUrl;

        if (log.isEnabled()) {
            log.info(strings[15] + getUserAgent());
            log.info(strings[16] + url  + "");
        }

        HttpResult result = openConnection(url);
        logResponse(result);

        return result;
    }

    /**
     * Performs a request for a resource on the current server.
     * @param relativeUrl the URL of the resource, without the server URL.
     * @return the results of the HTTP transaction.
     * @exception IOException on I/O errors.
     */
    public final HttpResult get(String relativeUrl) throws IOException {
        return fetch(getServerUrl(), relativeUrl);
    }

    /**
     * Sends a request with a body to the current server by calling
     * {@link #post} with the current server URL.
     * @param relativeUrl the URL of the resource, without the server URL.
     * @param body the body of the request.
     * @return the results of the HTTP transaction.
     * @exception IOException on I/O errors.
     */
    public final HttpResult getFrom(String relativeUrl, String body) throws IOException {
        return post(getServerUrl(), relativeUrl, body);
    }

    /**
     * Sends a request with a body to {@code baseUrl + relativeUrl} and logs
     * the request and the response.
     * @param baseUrl the base URL.
     * @param relativeUrl the path of the resource.
     * @param body the body of the request.
     * @return the results of the HTTP transaction.
     * @exception IOException on I/O errors.
     */
    public final HttpResult post(String baseUrl, String relativeUrl, String body) throws IOException {
        String url = baseUrl + relativeUrl;

        if (log.isEnabled()) {
            log.info(strings[3] + getUserAgent());
            log.info(strings[0]  + url + strings[1] + body.length() + "" + body + "");
        }

        HttpResult result = createRequest(url, body);
        logResponse(result);

        return result;
    }

    /**
     * Sends a request with a body and logs the request and the response.
     * @param relativeUrl the URL of the service.
     * @param imeiParam an additional parameter of the request.
     * @param body the body of the request.
     * @return the results of the HTTP transaction.
     * @exception IOException on I/O errors.
     */
    public final HttpResult send(String relativeUrl, String imeiParam, String body) throws IOException {
        if (log.isEnabled()) {
            log.info(strings[3] + getUserAgent());
            log.info(strings[2] + imeiParam);
            log.info(strings[0] + relativeUrl + strings[1] + body.length() + "" + body + "");
        }

        HttpResult result = createRequestWithBody(relativeUrl, imeiParam, body);
        logResponse(result);

        return result;
    }

    /**
     * Connection hook implemented by the concrete transports.
     */
    public abstract void connect(String relativeUrl, int type, String key, String body);

    /**
     * Not supported; always throws {@code UnsupportedOperationException}.
     */
    public void cancel() {
        throw new UnsupportedOperationException(strings[14]);
    }

    /**
     * Sets the base URL of the server. When the URL changes, an updater
     * thread with minimum priority is started for it.
     * @param serverUrl the base URL of the server.
     */
    public static synchronized void setServerUrl(String serverUrl) {
        if(serverUrl == null) {
            HttpTransport.serverUrl = null;
        }
        else if(!serverUrl.equals(HttpTransport.serverUrl)) {
            HttpTransport.serverUrl = serverUrl;

            Runnable updater = new ServerUrlUpdater(serverUrl);
            Thread thread = new Thread(updater);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        else {
            log.info(strings[17]);
        }
    }

    /**
     * Returns the base URL currently used to perform the web service requests.
     * @return The base URL used to call the web services.
     */
    public static synchronized String getServerUrl() {
        return serverUrl;
    }

    public static synchronized boolean isHttps() {
        return (serverUrl != null) && serverUrl.startsWith(strings[5]);
    }

    public static synchronized boolean hasServerUrl() {
        return (serverUrl != null) && (serverUrl.length() != 0);
    }

    /**
     * Not supported; always throws {@code UnsupportedOperationException}.
     * @param transport ignored.
     */
    public static void setInstance(HttpTransport transport) {
        throw new UnsupportedOperationException(strings[4]);
    }

    /**
     * Returns the transport used to perform the web service requests.
     * @return A new default transport, or a clone of the stored one.
     */
    public static synchronized HttpTransport getInstance() {
        return instance == null ? new DefaultTransport() : instance.clone();
    }

    /**
     * Performs a request for the given URL.
     * @exception IOException in case of errors.
     */
    protected abstract HttpResult openConnection(String url) throws IOException;

    /**
     * Performs a request with a body for the given URL.
     * @exception IOException in case of errors.
     */
    protected abstract HttpResult createRequest(String url, String body) throws IOException;

    /**
     * Performs a request with an additional parameter and a body.
     * @exception IOException in case of errors.
     */
    protected abstract HttpResult createRequestWithBody(String relativeUrl, String imeiParam, String body) throws IOException;

    /**
     * Logs the progress of a request.
     */
    protected void reportProgress(long totalBytes, long receivedBytes, long sentBytes) {
        final int traceLevel = traceFlag;

        long total = totalBytes > 0 ? totalBytes : 0;

        if (receivedBytes > 0) {
            total += receivedBytes;
        }

        int progress = Math.round(1000.0F * total / sentBytes);

        log.info(strings[13]  + sentBytes + strings[11] + totalBytes + "" + receivedBytes + "" + total + strings[12] + progress + strings[10]);

        if (traceLevel != 0) {
            Debug.enabled = !Debug.enabled;
        }
    }

    /**
     * Dumps the response to the log. A content that doesn't support
     * mark/reset is buffered first so that it can still be read afterwards.
     */ 
    private void logResponse(HttpResult result) throws IOException {
        if (log.isEnabled()) {
            log.info(strings[9] + result.getStatusCode());

            InputStream content = result.getContent();

            if (content != null) {
                String contentType = result.getContentType();
                log.info(strings[8]  + contentType);

                if (contentType != null && contentType.startsWith(strings[7])) {
                    byte buffer[] = new byte[1024];

                    if (content.markSupported() == false) {
                      int offset = 0;

                      while (true) {
                          int amount = content.read(buffer, offset, buffer.length - offset);

                          if (amount <= 0) {
                              break;
                          }

                          offset += amount;

                          if (offset == buffer.length) {
                              byte[] temp = new byte[buffer.length * 2];
                              System.arraycopy(buffer, 0, temp, 0, buffer.length);
                              buffer = temp;
                          }
                      }

                      result.content = content = new ByteArrayInputStream(buffer, 0, offset);
                    }

                    content.mark(1024);

                    try {
                        int amount = content.read(buffer, 0, 1024);
                        log.info(strings[6]  + new String(buffer, 0, Math.max(amount, 0)));
                    }
                    finally {
                        content.reset();
                    }
                }
            }
        }
    }

    /**
     * Returns the User-Agent header used to communicate with the server.
     */
    protected String getUserAgent() {
        return strings[18]  + WPS.getVersion() + "";
    }

    /**
     * Clones this object.
     * @return A clone of this object.
     */
    @Override
    protected abstract HttpTransport clone();

    /**
     * Prepares a string constant for {@link #decode}.
     */
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    /**
     * Reverses the XOR obfuscation of a string constant.
     */
    private static String decode(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 106;
                break;
            case 1:
                key = 79;
                break;
            case 2:
                key = 42;
                break;
            case 3:
                key = 85;
                break;
            default:
                key = 114;
                break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }
}
