/*
 * Holds the optional frequency caps for prompts and app messages and converts them into a plain
 * map.
 */
package com.velsarix.android.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class PNAppFrequencyCaps(
    @SerialName("prompts")
    var prompts: FrequencyCapWithOccurrenceLimit? = null,
    @SerialName("app_messages")
    var appMessages: FrequencyCapWithOccurrenceLimit? = null,
) {
    fun toSimpleObject(): Map<String, Any?> {
        // An unset cap stays in the map as a null value and is not left out.
        return hashMapOf(
            "prompts" to prompts?.toSimpleObject(),
            "app_messages" to appMessages?.toSimpleObject(),
        )
    }
}
