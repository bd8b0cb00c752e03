package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * App Message Type
 */
@Serializable
enum class PNAppMessageType {
    /**
     * A call-to-action message that can ask the user to take other actions such as enabling notifications.
     */
    @SerialName("message")
    MESSAGE,

    /**
     * A call-to-action message that prompts the user to enable notifications.
     */
    @SerialName("prompt")
    PROMPT
}
