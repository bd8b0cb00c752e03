package com.velsarix.android.models

import com.velsarix.android.enums.PNNotificationBadgeBehavior
import kotlinx.serialization.Serializable

/**
 * A class representing the badge configuration metadata of a push notification.
 *
 * @property count The notification badge count
 * @property behavior The badge behavior
 */
@Serializable
data class PNBadgeConfig(val count: Int, val behavior: PNNotificationBadgeBehavior) {
    /**
     * Returns the badge configuration metadata as a map of primitives
     *
     * @return The badge configuration metadata as a map of primitives.
     */
    fun toSimpleObject(): Map<String, Any> {
        // The behavior is sent as its enum name in upper case, so a constant named Increment
        // becomes INCREMENT; the value is a fresh mutable map.
        return hashMapOf("count" to count, "behavior" to behavior.name.uppercase())
    }
}
