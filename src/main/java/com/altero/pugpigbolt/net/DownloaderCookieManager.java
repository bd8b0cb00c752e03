/*
 * Bridges java.net cookie handling to the Android WebView CookieManager, so downloads and web
 * content use one cookie store. Cookies are read or written only when the URI's host exactly
 * equals the configured host. Other hosts get no cookies and cannot set any.
 */
package com.altero.pugpigbolt.net;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares the web view's cookies with downloads, restricted to a single host.
 */
public class DownloaderCookieManager extends CookieHandler {

    private final String allowedHost;
    private CookieManager webviewCookieManager;

    public DownloaderCookieManager(String host) {
        allowedHost = host;
    }

    public String getCookie(URI uri) {
        return getCookie(uri.toString());
    }

    public String getCookie(String urlString) {
        return getCookieManager().getCookie(urlString);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // Returns an empty map for other hosts, or when the store holds no cookie, so no Cookie
        // header is added.
        Map<String, List<String>> cookies = new HashMap<>();
        if (uri.getHost().equals(allowedHost)) {
            String cookie = getCookie(uri);
            if (cookie != null) {
                cookies.put("Cookie", Collections.singletonList(cookie));
            }
        }
        return cookies;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (responseHeaders == null || !uri.getHost().equals(allowedHost)) {
            return;
        }
        List<String> cookies = responseHeaders.get("Set-Cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                getCookieManager().setCookie(uri.toString(), cookie);
            }
            // Flushes once after all Set-Cookie values are stored, which persists them; responses
            // without Set-Cookie skip this step.
            getCookieManager().flush();
        }
    }

    private CookieManager getCookieManager() {
        // The WebView instance is fetched lazily under a lock and set to accept cookies on first
        // use; later calls reuse it.
        synchronized (this) {
            if (webviewCookieManager == null) {
                webviewCookieManager = CookieManager.getInstance();
                webviewCookieManager.setAcceptCookie(true);
            }
        }
        return webviewCookieManager;
    }
}
