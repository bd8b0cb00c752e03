package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;

/**
 * An HTTP request to be sent by AsynchronousDownloader: URL, method (GET unless set), headers,
 * body, whether cached responses may be used, and a timeout in seconds.
 */
public class URLRequest {

    private final URL url;
    private final boolean useCache;
    private final double timeoutInterval;
    private final Dictionary headerFields = new Dictionary();
    private String httpMethod = "GET";
    private byte[] httpBody;

    public URLRequest(URL url) {
        // By default cached responses may be used and the timeout is 60 s.
        this(url, true, 60);
    }

    public URLRequest(URL url, boolean useCache, double timeoutInterval) {
        this.url = url;
        this.useCache = useCache;
        // The timeout is in seconds; 0.5 becomes 500 ms in the downloader.
        this.timeoutInterval = timeoutInterval;
    }

    public URL URL() {
        return url;
    }

    public Dictionary allHTTPHeaderFields() {
        return headerFields;
    }

    public void setHTTPHeaderField(String name, String value) {
        // Setting a name again replaces its value.
        headerFields.setObject(value, name);
    }

    public void setHTTPMethod(String method) {
        httpMethod = method;
    }

    public void setHTTPBody(byte[] body) {
        httpBody = body;
    }

    /**
     * These getters are package-private: only this package reads them.
     */
    String httpMethod() {
        return httpMethod;
    }

    byte[] httpBody() {
        return httpBody;
    }

    boolean useCache() {
        return useCache;
    }

    double timeoutInterval() {
        return timeoutInterval;
    }
}
