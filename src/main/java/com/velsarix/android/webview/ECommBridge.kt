/*
 * Receives cart and purchase requests from web content as JSON, forwards them to EComm, and
 * answers each one through the MessageBridge resolve or reject helpers, keyed by the message's
 * promiseId. postMessage decodes the input into a WebviewMessage and branches on its type. It
 * reads arguments out of the optional data object and resolves with an empty map once the EComm
 * call returns.
 */
package com.velsarix.android.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.velsarix.android.EComm
import com.velsarix.android.models.PNECommItem
import com.velsarix.android.util.JsonConfig
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

internal class ECommBridge(private val ecomm: EComm, override val webView: WebView) : MessageBridge() {
    @Suppress("UNUSED", "UNCHECKED_CAST")
    @JavascriptInterface
    fun postMessage(input: String) {
        // Input that does not decode into a WebviewMessage throws here, before any promiseId is
        // known, so no reply is sent to the page.
        val message = JsonConfig.json.decodeFromString<WebviewMessage>(input)

        when (message.type) {
            // Add to cart
            "addToCart" -> {
                // A missing data object or items key rejects and returns early, so addToCart only
                // ever runs with a decoded list.
                val items = message.data?.get("items")
                    ?.let { Json.decodeFromJsonElement<List<PNECommItem>>(it) }
                    ?: return reject(message.promiseId, "Invalid data object")

                ecomm.addToCart(items)
                resolve(message.promiseId, emptyMap())
            }

            // Update cart
            "updateCart" -> {
                val items = message.data?.get("items")
                    ?.let { Json.decodeFromJsonElement<List<PNECommItem>>(it) }
                    ?: return reject(message.promiseId, "Invalid data object")

                ecomm.updateCart(items)
                resolve(message.promiseId, emptyMap())
            }

            // Clear cart
            "clearCart" -> {
                ecomm.clearCart()
                resolve(message.promiseId, emptyMap())
            }

            // Track purchases
            "trackPurchase" -> {
                val base = message.data
                val items = base?.get("items")?.let { Json.decodeFromJsonElement<List<PNECommItem>>(it) }
                // JSON null is turned into Kotlin null before decoding, since a JsonNull cannot be
                // decoded as a non-null String.
                val purchaseId = base?.get("purchaseId")?.let { if (it is JsonNull) null else it }?.let { Json.decodeFromJsonElement<String>(it) }
                val priceValue = base?.get("priceValue")?.let { if (it is JsonNull) null else it }?.let { Json.decodeFromJsonElement<String>(it) }

                // Items plus priceValue picks the three-argument form even when purchaseId is
                // null, e.g. items with priceValue "9.99" gives trackPurchase(items, null,
                // "9.99"). Without items, the no-argument form runs and ignores any purchaseId or
                // priceValue.
                if (items != null && priceValue != null) {
                    ecomm.trackPurchase(items, purchaseId, priceValue)
                } else if (items != null && purchaseId != null) {
                    ecomm.trackPurchase(items, purchaseId)
                } else if (items != null) {
                    ecomm.trackPurchase(items)
                } else {
                    ecomm.trackPurchase()
                }

                resolve(message.promiseId, emptyMap())
            }

            else -> reject(message.promiseId, "Message type not supported")
        }
    }
}
