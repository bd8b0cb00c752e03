package com.velsarix.android.models

import com.velsarix.android.extensions.toPlainValue
import kotlinx.serialization.json.JsonObject

/**
 * Free-form values the sender attached to a notification under "meta".
 */
class PNNotificationMeta(private val json: JsonObject) {
    /**
     * Keys stay as sent; each value goes through toPlainValue.
     */
    fun toSimpleObject(): Map<String, Any?> = json.mapValues { (_, value) -> value.toPlainValue() }
}
