package com.velsarix.android.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * [threshold] is the idle time after which a new user session starts; [sessionTimezone] is the
 * time-zone id session data is evaluated in.
 */
@Serializable
data class PNSessionConfig(
    val threshold: RelativeDate? = null,
    @SerialName("timezone") val sessionTimezone: String? = null,
) {
    /**
     * The threshold is its own nested map, or null when it is not set; "timezone" matches the wire
     * name.
     */
    fun toSimpleObject(): Map<String, Any?> =
        hashMapOf("threshold" to threshold?.toSimpleObject(), "timezone" to sessionTimezone)
}
