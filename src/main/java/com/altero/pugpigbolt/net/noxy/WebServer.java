package com.altero.pugpigbolt.net.noxy;

import android.net.Uri;

/**
 * The app's local web server ("noxy") that serves cached content to web views. Its base URL is
 * set while it runs; none runs in this build, so no URL is one of its.
 */
public final class WebServer {
    /** e.g. "http://127.0.0.1:8080/" while the server runs; null otherwise. */
    private static volatile String baseUrl;

    private WebServer() {}

    public static boolean isProxyUrl(String url) {
        // Reads the volatile field once, so the null check and startsWith see the same value.
        String base = baseUrl;
        return base != null && url != null && url.startsWith(base);
    }

    public static boolean isProxyUrl(Uri uri) {
        // Matches on Uri.toString(), so the uri must spell scheme, host and port exactly as the
        // base does.
        return uri != null && isProxyUrl(uri.toString());
    }
}
