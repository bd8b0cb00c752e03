/*
 * Sends replies to web content by calling the page function _pnResolveMessageTransaction with a
 * promiseId and either a result or an error. Both the result and the error are passed as JSON text
 * inside JavaScript string literals. Subclasses provide the WebView. reject and resolve build the
 * payload on the calling thread, then switch to the main thread, where WebView requires
 * evaluateJavascript to run.
 */
package com.velsarix.android.webview

import android.webkit.WebView
import com.velsarix.android.PNHelpers
import com.velsarix.android.extensions.toJsonObject
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

internal abstract class MessageBridge {

    abstract val webView: WebView

    fun reject(promiseId: String, error: String) {
        val data = mapOf("error" to error).toJsonObject()
        val payload = Json.encodeToString(JsonElement.serializer(), data)
        PNHelpers.runOnMainThread { evaluateRejection(promiseId, payload) }
    }

    fun resolve(promiseId: String, data: Map<String, Any?>) {
        // Values become JSON primitives, so mapOf("value" to true) encodes as {"value":true},
        // while null and any other type become null.
        val payload = Json.encodeToString(
            MapSerializer(String.serializer(), JsonPrimitive.serializer()),
            data.mapValues { (_, value) -> value.toJsonElement() }
        )

        PNHelpers.runOnMainThread { evaluateResolution(promiseId, payload) }
    }

    private fun evaluateResolution(promiseId: String, result: String) {
        webView.evaluateJavascript(String.format("javascript:_pnResolveMessageTransaction(%s,%s, null)", jsStringLiteral(promiseId), jsStringLiteral(result)), null)
    }

    private fun evaluateRejection(promiseId: String, error: String) {
        webView.evaluateJavascript(String.format("javascript:_pnResolveMessageTransaction(%s, null, %s)", jsStringLiteral(promiseId), jsStringLiteral(error)), null)
    }

    /**
     * U+2028 and U+2029 are escaped as well, because older JavaScript engines treat them as line
     * ends inside a string literal.
     */
    private fun jsStringLiteral(value: String): String =
        Json.encodeToString(String.serializer(), value)
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")

    private fun Any?.toJsonElement(): JsonPrimitive = when (this) {
        is String -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        else -> JsonNull
    }
}
