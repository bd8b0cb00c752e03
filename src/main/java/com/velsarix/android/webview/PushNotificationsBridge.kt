/*
 * Lets web content pause or resume push notifications and query their state, answering each
 * request by its promiseId through MessageBridge. Commands resolve with an empty map, queries
 * resolve with a single value entry, and unknown types reject.
 */
package com.velsarix.android.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.velsarix.android.PushNotifications
import com.velsarix.android.util.JsonConfig
import kotlinx.serialization.decodeFromString

internal class PushNotificationsBridge(private val pushNotifications: PushNotifications, override val webView: WebView) : MessageBridge() {
    @Suppress("UNUSED")
    @JavascriptInterface
    fun postMessage(input: String) {
        // A message that fails to decode throws here, so no reply reaches the page.
        val message = JsonConfig.json.decodeFromString<WebviewMessage>(input)

        when (message.type) {
            // pause
            "pause" -> {
                pushNotifications.pause()
                resolve(message.promiseId, emptyMap())
            }

            // resume
            "resume" -> {
                pushNotifications.resume()
                resolve(message.promiseId, emptyMap())
            }

            // isPaused
            "isPaused" -> {
                // The value goes through resolve's conversion, so a Boolean stays a JSON boolean,
                // and anything that is not a String, Number or Boolean becomes null.
                resolve(message.promiseId, mapOf("value" to pushNotifications.isPaused))
            }

            // isSubscribed
            "isSubscribed" -> {
                resolve(message.promiseId, mapOf("value" to pushNotifications.isSubscribed))
            }

            // isEligibleToPrompt
            "isEligibleToPrompt" -> {
                resolve(message.promiseId, mapOf("value" to pushNotifications.isEligibleToPrompt))
            }

            else -> reject(message.promiseId, "PushNotifications type not supported")
        }
    }
}
