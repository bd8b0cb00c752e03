package com.altero.pugpigbolt.net;

import android.webkit.WebView;

/**
 * An advertising SDK that serves ads inside web content.
 */
public interface AdProvider {
    /** Lets the SDK serve ads in that web view. */
    void registerWebAdView(WebView webView);
}
