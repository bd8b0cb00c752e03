/*
 * Maps user profile requests from web content onto UserProfile. Getters resolve with a single
 * value entry. set, append, remove, trackActivity and requestUserDeletion read their arguments
 * from the data object and resolve with an empty map. A failed argument check rejects with
 * "Invalid data object" and returns before UserProfile is called, and unknown types reject.
 */
package com.velsarix.android.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.velsarix.android.UserProfile
import com.velsarix.android.util.JsonConfig
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonPrimitive

internal class UserProfileBridge(private val userProfile: UserProfile, override val webView: WebView) : MessageBridge() {
    @Suppress("UNCHECKED_CAST", "UNUSED")
    @JavascriptInterface
    fun postMessage(input: String) {
        val message = JsonConfig.json.decodeFromString<WebviewMessage>(input)

        when (message.type) {
            // Get the internal anonymous id
            "getAnonymousId" -> {
                // The getters resolve whatever the property holds, and a null value reaches the
                // page as JSON null.
                resolve(message.promiseId, mapOf("value" to userProfile.anonymousId))
            }

            // Get the external id
            "getExternalId" -> {
                resolve(message.promiseId, mapOf("value" to userProfile.externalId))
            }

            // Get the push token
            "getToken" -> {
                resolve(message.promiseId, mapOf("value" to userProfile.token))
            }

            // Get subscriber status
            "getSubscriberStatus" -> {
                // The lowercased name is sent, e.g. a status named SUBSCRIBED resolves as
                // "subscribed", and an unset status resolves as null.
                resolve(message.promiseId, mapOf("value" to userProfile.subscriberStatus?.name?.lowercase()))
            }

            // Is usr deleted
            "isDeleted" -> {
                resolve(message.promiseId, mapOf("value" to userProfile.isDeleted))
            }

            // Sets user attributes
            "set" -> {
                val data = message.data?.toMap()
                    ?: return reject(message.promiseId, "Invalid data object")

                // The values are passed on as JsonElement objects, unconverted, because the map is
                // copied straight from the JsonObject.
                userProfile.set(HashMap(data))
                resolve(message.promiseId, emptyMap())
            }

            // Append user attributes
            "append" -> {
                val attributes = message.data?.toMap()
                    ?: return reject(message.promiseId, "Invalid data object")

                // The key is read from the JsonPrimitive content, so a key sent as "a" stays a.
                val key = (attributes["key"] as? JsonPrimitive)?.content
                    ?: return reject(message.promiseId, "Invalid data object")

                // A JSON array passes this cast because JsonArray is a List, so the values handed
                // on are JsonElement objects; any other shape rejects.
                val values = attributes["values"] as? List<Any>
                    ?: return reject(message.promiseId, "Invalid data object")

                userProfile.append(key, values)
                resolve(message.promiseId, emptyMap())
            }

            // Remove user attributes
            "remove" -> {
                val attributes = message.data?.toMap()
                    ?: return reject(message.promiseId, "Invalid data object")

                // A JSON null key is accepted as the text "null", since JsonNull is a
                // JsonPrimitive, and a number key 5 becomes "5".
                val key = (attributes["key"] as? JsonPrimitive)?.content
                    ?: return reject(message.promiseId, "Invalid data object")

                // The same shape rule applies as in append: values must be a JSON array, or the
                // request rejects.
                val values = attributes["values"] as? List<Any>
                    ?: return reject(message.promiseId, "Invalid data object")

                userProfile.remove(key, values)
                resolve(message.promiseId, emptyMap())
            }

            // Track activity
            "trackActivity" -> {
                val attributes = message.data?.toMap()
                    ?: return reject(message.promiseId, "Invalid data object")

                // The name follows the same content rule as the append key, so a missing name
                // rejects before any tags are read.
                val name =
                    (attributes["name"] as? JsonPrimitive)?.content ?: return reject(message.promiseId, "Invalid data object")

                // Missing or non-array tags fall back to the name-only call. Each tag is
                // stringified, with string tags read by their content.
                when(val tags = attributes["tags"] as? List<*>) {
                    null -> {
                        userProfile.trackActivity(name)
                    }

                    else -> {
                        userProfile.trackActivity(name, tags.map{ (it as? JsonPrimitive)?.content ?: it.toString() })
                    }
                }

                resolve(message.promiseId, emptyMap())
            }

            // Request user deletion
            "requestUserDeletion" -> {
                // No data is read, so any data sent with this type is ignored.
                userProfile.requestUserDeletion()
                resolve(message.promiseId, emptyMap())
            }

            else -> reject(message.promiseId, "UserProfile type not supported")
        }
    }
}
