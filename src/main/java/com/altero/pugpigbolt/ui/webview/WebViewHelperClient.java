/*
 * Serves a WebView's same-site GET requests through the app downloader and routes main-frame link
 * taps to the app's deep-link handling. shouldInterceptRequest blocks the WebView's background
 * loading thread until the downloader calls back. It then rewrites the response headers so the
 * WebView keeps no cached copy. Network errors and HTTP errors are both funnelled into
 * onWebViewReceivedError for subclasses to handle. The two static helpers decide whether a
 * navigation leaves the WebView, then pass the URL to App.handleDeepLink.
 */
package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.HttpUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;
import okhttp3.Response;

public class WebViewHelperClient extends WebViewClient {

    /**
     * No-op hook that subclasses override; it receives network errors with WebView error codes and
     * HTTP errors with status codes such as 404, in one shape.
     */
    public void onWebViewReceivedError(WebView webView, WebResourceRequest request, int errorCode, String description) {}

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        onWebViewReceivedError(webView, request, error.getErrorCode(), error.getDescription().toString());
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
        // The status and reason phrase are forwarded only when the request, response and URL are
        // all present.
        if (request != null && errorResponse != null && request.getUrl() != null) {
            int errorCode = errorResponse.getStatusCode();
            onWebViewReceivedError(webView, request, errorCode, errorResponse.getReasonPhrase());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // if there are any query params on a URL we will not cache it.
        Uri url = request.getUrl();
        // Any request that is not a query-free GET to the live domain returns null, so the WebView
        // fetches it itself.
        if (url != null && App.getConfig().liveDomain.equals(url.getHost()) && url.getQuery() == null && "GET".equals(request.getMethod())) {
            // only GET requests are intercepted
            CountDownLatch latch = new CountDownLatch(1);
            AtomicReference<Response> responseRef = new AtomicReference<>();
            AtomicReference<Exception> exception = new AtomicReference<>();
            // The downloader answers asynchronously, so the latch makes this thread wait until the
            // callback has stored the response or error.
            App.getDownloader().download(url.toString(), Headers.of(request.getRequestHeaders()), CachePolicy.HTTP_STANDARD_STALE_FALLBACK, new Timeout(2), (response, error) -> {
                responseRef.set(response);
                exception.set(error);
                latch.countDown();
            });
            try {
                // An interrupt abandons interception and returns null, letting the WebView load
                // the URL normally.
                latch.await();
            } catch (InterruptedException e) {
                return null;
            }
            Response response = responseRef.get();
            // A missing response also falls back to the WebView's own loading.
            if (response == null) {
                return null;
            }

            HashMap<String, String> headers = new HashMap<>();
            String mimeType = "";
            for (String name : response.headers().names()) {
                if (name != null) {
                    // We want to lie about our cacheability
                    if (name.equalsIgnoreCase("cache-control")) {
                        continue;
                    }
                    // chunked transfer-encoding is not passed on
                    if (name.equalsIgnoreCase("transfer-encoding") && "chunked".equals(response.header(name))) {
                        continue;
                    }
                    // mimeType keeps the header value as it stands; without a content-type header
                    // it stays an empty string.
                    if (name.equalsIgnoreCase("content-type")) {
                        mimeType = response.header(name);
                    }
                    headers.put(name, response.header(name));
                }
            }
            // This replaces the dropped cache-control so the WebView stores no copy of its own,
            // leaving caching to the downloader's policy.
            headers.put("Cache-Control", "no-cache, no-store, must-revalidate");

            String encoding = null;
            String reasonPhrase = response.message();
            if (TextUtils.isEmpty(reasonPhrase)) {
                // OkHttp gives an empty message for HTTP/2, and WebResourceResponse rejects an
                // empty reason phrase, so the standard phrase for the code is used instead.
                reasonPhrase = HttpUtils.httpStatusFromCode(response.code());
            }
            // The body stream is handed to the WebView, which reads it; encoding is left null.
            return new WebResourceResponse(mimeType, encoding, response.code(), reasonPhrase, headers, response.body().byteStream());
        }
        return null;
    }

    public static boolean standardShouldOverrideUrlLoading(Activity activity, WebView webView, WebResourceRequest request, App.DeepLinkSource source) {
        Uri url = request.getUrl();
        // Only main-frame navigations that are forced external or started by a user gesture leave
        // the WebView; returning false lets the WebView load everything else itself.
        if (request.isForMainFrame() && url != null && (App.getConfig().isForcedExternalUrl(url.toString()) || request.hasGesture())) {
            return launchUrl(activity, webView, url.toString(), source);
        }
        return false;
    }

    public static boolean launchUrl(Activity activity, WebView webView, String url, App.DeepLinkSource source) {
        if (activity != null && url != null) {
            if (App.getConfig().isForcedExternalUrl(url)) {
                // When a WebView is given, the URL is built with the page's current URL as base so
                // relative links resolve; if that yields null, the original string is kept.
                URL link = webView != null ? URLUtils.URLWithString(url, URLUtils.URLWithString(webView.getUrl())) : URLUtils.URLWithString(url);
                if (link != null) {
                    url = link.toExternalForm();
                }
            }
            // The deep-link handler's result becomes the override result, so true cancels the
            // WebView's own load.
            return App.handleDeepLink(activity, Uri.parse(url), source);
        }
        return false;
    }
}
