package com.velsarix.android.extensions

import com.velsarix.android.util.JsonConfig
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.serializer

/**
 * Converts plain values to JSON: null, strings, numbers, booleans, maps (keys by their string form),
 * lists, arrays and JSON elements as they are, and @Serializable objects through their serializer.
 * Anything else throws [SerializationException].
 */
internal fun Any?.toJsonElement(): JsonElement = when (this) {
    // JsonElement is checked before Map and Iterable because JsonObject is a Map and JsonArray a
    // List; either would otherwise be rebuilt.
    null -> JsonNull
    is JsonElement -> this
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> toJsonObject()
    is Iterable<*> -> JsonArray(map { it.toJsonElement() })
    is Array<*> -> JsonArray(map { it.toJsonElement() })
    else -> JsonConfig.json.encodeToJsonElement(serializer(this::class.java), this)
}

/**
 * Keys become their toString form; two keys with the same string form keep only the last value.
 */
internal fun Map<*, *>.toJsonObject(): JsonObject =
    JsonObject(entries.associate { (key, value) -> key.toString() to value.toJsonElement() })

internal fun List<*>.toJsonArray(): JsonArray = JsonArray(map { it.toJsonElement() })

internal fun Map<*, *>.toJsonString(): String = toJsonObject().toString()

/**
 * The plain Kotlin value of a JSON element: strings, booleans, Long for whole numbers, Double for
 * others, null, and maps and lists of those.
 */
internal fun JsonElement.toPlainValue(): Any? = when (this) {
    is JsonNull -> null
    is JsonObject -> mapValues { (_, value) -> value.toPlainValue() }
    is JsonArray -> map { it.toPlainValue() }
    is JsonPrimitive -> when {
        // A quoted "12" stays a string; unquoted true gives Boolean, 12 gives Long 12 and 12.5
        // gives Double 12.5.
        isString -> content
        else -> booleanOrNull ?: longOrNull ?: doubleOrNull
    }
}
