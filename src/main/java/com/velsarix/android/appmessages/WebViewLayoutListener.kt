/*
 * Sends platform info to the web view once, on its first global layout, then stops listening.
 */
package com.velsarix.android.appmessages

import android.view.ViewTreeObserver

internal class WebViewLayoutListener(val view: AppMessageView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // only fire once
        view.webView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        view.sendPlatformInfo()
    }
}
