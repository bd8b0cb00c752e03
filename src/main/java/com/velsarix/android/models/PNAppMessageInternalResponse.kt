package com.velsarix.android.models

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/**
 * A message the page sends about itself rather than about the user, such as its new size. Such
 * messages carry a "source".
 */
internal class PNAppMessageInternalResponse(val source: ResponseSource, val data: JsonObject) {
    /**
     * The value at a dotted path, such as "payload.rect.height", as a Double, Int, Boolean or
     * String; null when a step is missing or the value is not of that kind.
     */
    inline fun <reified T> getPath(path: String): T? {
        // An object or array at the end of the path gives null, even when a String is asked for.
        val value = elementAt(path) as? JsonPrimitive ?: return null
        // Any other T, Long for one, always gives null. Numbers sent as JSON strings still read as
        // numbers: "12" gives 12.0 as a Double.
        return when (T::class) {
            Double::class -> value.doubleOrNull
            Int::class -> value.intOrNull
            Boolean::class -> value.booleanOrNull
            String::class -> value.contentOrNull
            else -> null
        } as T?
    }

    @PublishedApi
    internal fun elementAt(path: String): JsonElement? =
        path.split('.').fold(data as JsonElement?) { element, key -> (element as? JsonObject)?.get(key) }

    override fun toString(): String = "PNAppMessageInternalResponse(source=$source, data=$data)"

    companion object {
        /**
         * Null when the message has no "source", that is when it is a user interaction.
         */
        fun fromData(data: JsonObject): PNAppMessageInternalResponse? {
            // A "source" that is JSON null or not a primitive counts as no source.
            val source = (data["source"] as? JsonPrimitive)?.contentOrNull ?: return null
            return PNAppMessageInternalResponse(ResponseSource.from(source), data)
        }
    }
}

internal enum class ResponseSource {
    WINDOW_RESIZE,
    UNKNOWN;

    companion object {
        /**
         * An unmatched source, "unknown" included, becomes UNKNOWN; fromData still returns a
         * response for it.
         */
        fun from(value: String): ResponseSource =
            entries.firstOrNull { it != UNKNOWN && it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
