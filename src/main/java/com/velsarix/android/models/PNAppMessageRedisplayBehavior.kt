/*
 * Holds a redisplay flag and an optional fcap, and flattens them to a map where fcap goes through
 * its own toSimpleObject, or is null when unset.
 */
package com.velsarix.android.models

import kotlinx.serialization.Serializable

@Serializable
data class PNAppMessageRedisplayBehavior(
    var enabled: Boolean,
    var fcap: RelativeDate? = null,
) {
    fun toSimpleObject(): Map<String, *> {
        return hashMapOf("enabled" to enabled, "fcap" to fcap?.toSimpleObject())
    }
}
