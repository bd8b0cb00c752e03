/*
 * Serializable message with a type, optional JSON payload and a promise id.
 */
package com.velsarix.android.webview

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class WebviewMessage(val type: String, val data: JsonObject? = null, val promiseId: String) {
    companion object
}
