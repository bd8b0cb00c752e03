package com.velsarix.android.models

import com.velsarix.android.enums.PNAppMessageActionIdentifier
import com.velsarix.android.enums.PNAppMessageType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * What the user did in an app message: which action ([id]), what it asks for ([type]) and, for
 * OPEN_URL, where to go ([landingURL]). [data] is the message the page sent, if any.
 */
class PNAppMessageInteraction(
    val id: PNAppMessageActionIdentifier,
    val type: PNAppMessageInteractionType,
    val landingURL: String?,
    val data: JsonObject?,
) {
    /**
     * Leaves out [data], the page's whole message, so a log line shows only the action, the type
     * and the URL.
     */
    override fun toString(): String =
        "PNAppMessageInteraction(id=$id, type=$type, landingURL=$landingURL)"

    companion object {
        /**
         * Reads a page message such as {"id": "primary", "type": "open_url", "landing_url": "..."}.
         * Without a known type, the primary action of a PROMPT message asks for notification
         * permission and anything else does nothing.
         */
        fun fromData(data: JsonObject, appMessage: PNAppMessage): PNAppMessageInteraction {
            val id = PNAppMessageActionIdentifier.fromValue(data.string("id"))
            // A type the page names always wins; the PROMPT fallback applies only when "type" is
            // missing or unknown.
            val type = PNAppMessageInteractionType.from(data.string("type"))
                ?: if (appMessage.type == PNAppMessageType.PROMPT && id == PNAppMessageActionIdentifier.IAM_PRIMARY) {
                    PNAppMessageInteractionType.PROMPT
                } else {
                    PNAppMessageInteractionType.NONE
                }
            return PNAppMessageInteraction(id, type, data.string("landing_url"), data)
        }

        /**
         * The interaction reported when a message is closed without a page message, such as by a
         * swipe or a tap outside.
         */
        fun createForCloseInteraction(appMessage: PNAppMessage): PNAppMessageInteraction =
            PNAppMessageInteraction(
                PNAppMessageActionIdentifier.IAM_CLOSE,
                PNAppMessageInteractionType.CLOSE,
                null,
                null,
            )

        /**
         * Only primitives are read: an object, an array or JSON null under the key gives null,
         * just as a missing key does.
         */
        private fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull
    }
}

/**
 * Page messages are matched to these names ignoring case, so renaming an entry changes which
 * "type" strings a page can send.
 */
enum class PNAppMessageInteractionType {
    OPEN_URL,
    PROMPT,
    CLOSE,
    NONE;

    companion object {
        /**
         * Matches names ignoring case, "open_url" gives OPEN_URL; null for a missing or unknown
         * name.
         */
        fun from(value: String?): PNAppMessageInteractionType? =
            value?.let { entries.firstOrNull { type -> type.name.equals(it, ignoreCase = true) } }
    }
}
