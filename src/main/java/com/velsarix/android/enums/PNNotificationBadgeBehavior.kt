/*
 * Serializable badge modes, read and written as the lowercase strings in SerialName.
 */
package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PNNotificationBadgeBehavior {

    @SerialName("set")
    SET,

    @SerialName("increment")
    INCREMENT
}
