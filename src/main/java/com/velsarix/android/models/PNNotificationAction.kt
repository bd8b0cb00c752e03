package com.velsarix.android.models

import com.velsarix.android.enums.PNNotificationActionType
import kotlinx.serialization.Serializable

/**
 * A button on a notification. Buttons are shown in [ordinal] order; a CLICK button opens [url]
 * when given.
 */
@Serializable
data class PNNotificationAction(
    val id: String,
    val title: String,
    val ordinal: Int = 0,
    val type: PNNotificationActionType = PNNotificationActionType.CLICK,
    val url: String? = null,
) {
    fun toSimpleObject(): Map<String, Any?> = hashMapOf(
        "id" to id,
        "title" to title,
        "ordinal" to ordinal,
        "type" to type.name,
        "url" to url,
    )
}
