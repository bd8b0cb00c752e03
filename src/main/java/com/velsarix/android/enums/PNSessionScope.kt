package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @suppress
 */
@Serializable
enum class PNSessionScope {
    /**
     * Track the session from the moment the application launched until it terminates
     */
    @SerialName("LIFETIME_TIME_IN_APP")
    LIFETIME_IN_APP,

    /**
     * Track the session from the moment the user opened the application
     */
    SESSION_TIME_IN_APP,

    /**
     * Track the session from the moment the user received the push notification.
     */
    SESSION_START,

    /**
     * Track the session from custom actions, such as track screen, track event (non-system event)
     */
    CUSTOM
}
