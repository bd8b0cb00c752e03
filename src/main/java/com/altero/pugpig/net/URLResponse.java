package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;

/**
 * The answer to a URLRequest: the final URL (after redirects), the status code and the header
 * fields (name to value).
 */
public class URLResponse {

    private final URL url;
    private final int statusCode;
    private final Dictionary headerFields;

    /**
     * Package-private: made only in this package. Each header name holds its first value only.
     */
    URLResponse(URL url, int statusCode, Dictionary headerFields) {
        this.url = url;
        this.statusCode = statusCode;
        this.headerFields = headerFields;
    }

    public URL URL() {
        return url;
    }

    public int statusCode() {
        return statusCode;
    }

    public Dictionary allHeaderFields() {
        return headerFields;
    }
}
