package com.velsarix.android.appmessages

import android.webkit.WebView
import android.webkit.WebViewClient

/** Tells the message view when its page has loaded. */
internal class WebViewClientImpl(private val view: AppMessageView) : WebViewClient() {
    /**
     * Runs for every finished page load, so onPageLoaded can run more than once.
     */
    override fun onPageFinished(webView: WebView?, url: String?) {
        view.onPageLoaded()
    }
}
