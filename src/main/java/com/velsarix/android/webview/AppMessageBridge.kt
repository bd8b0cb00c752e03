package com.velsarix.android.webview

import android.webkit.JavascriptInterface
import com.velsarix.android.appmessages.AppMessageView
import com.velsarix.android.appmessages.appMessage
import com.velsarix.android.models.PNAppMessageInteraction
import com.velsarix.android.models.PNAppMessageInternalResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * A JavaScript interface to pass events from the JS Bridge to the in-app message view listener
 *
 */
internal class AppMessageBridge(private val callbacks: AppMessageView) {
    /**
     * Lenient settings let the page add fields, send mismatched enum case, or send invalid values
     * that fall back to defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        decodeEnumsCaseInsensitive = true
    }

    /**
     * Called on every message that is sent from the remote javascript.
     * Any failure while decoding or dispatching the message is reported through
     * appMessageViewDidFailToDecodeJavascriptMessage.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        // Any Throwable, including an error raised inside a listener, goes to the failure callback
        // so the JS thread never sees it.
        try {
            val json = json.decodeFromString<JsonObject>(message)
            val internalResponse = PNAppMessageInternalResponse.fromData(json)

            // Messages that decode as internal responses go only to the optional listener.
            // Everything else is treated as a user interaction with the current message.
            when (internalResponse != null) {
                true -> callbacks.listener?.appMessageViewDidReceiveJavascriptInternalMessage(
                    internalResponse
                )
                else -> callbacks.appMessageViewDidReceiveJavascriptMessage(
                    PNAppMessageInteraction.fromData(
                        json,
                        callbacks.appMessage
                    )
                )
            }
        } catch (failure: Throwable) {
            callbacks.appMessageViewDidFailToDecodeJavascriptMessage(message, failure)
        }
    }
}
