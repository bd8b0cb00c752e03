package com.velsarix.android.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A prompt configured on the server. Its type stays a string on the wire, so a type this SDK does
 * not know reads as [PromptType.UNKNOWN] instead of failing the whole configuration.
 */
@Serializable
data class PNPrompt(
    val id: String? = null,
    @SerialName("type") val typeRawValue: String,
) {
    /**
     * Parsed on every call; nothing is cached.
     */
    fun type(): PromptType = PromptType.from(typeRawValue)

    /**
     * Gives the raw type, so an unknown type reaches the app as sent.
     */
    fun toSimpleObject(): Map<String, Any?> = hashMapOf("id" to id, "type" to typeRawValue)
}

enum class PromptType {
    NOTIFICATION,
    UNKNOWN;

    companion object {
        /**
         * Only NOTIFICATION can match; anything else, "unknown" included, gives UNKNOWN.
         */
        fun from(value: String): PromptType =
            entries.firstOrNull { it != UNKNOWN && it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
