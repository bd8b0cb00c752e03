/*
 * Decodes, at call time, the JSON value under the referenced key as a nullable Double.
 */
package com.velsarix.android.appmessages

import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

class JsonDoubleReader (private val json: JsonObject, private val key: Ref.ObjectRef<String>) : Function0<Double?> {
    override fun invoke(): Double? {
        // An absent key throws NullPointerException, while a JSON null yields null.
        return Json.decodeFromJsonElement<Double?>(json[key.element]!!)
    }
}
