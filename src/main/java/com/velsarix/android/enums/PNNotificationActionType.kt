package com.velsarix.android.enums

import com.velsarix.android.serializers.NotificationActionTypeSerializer
import kotlinx.serialization.Serializable

/**
 * Notification action to be performed when user interacts with the notification
 */
@Serializable(NotificationActionTypeSerializer::class)
enum class PNNotificationActionType {

    /**
     * Action to open an URL
     */
    CLICK,

    /**
     * Action to dismiss a notification
     */
    DISMISS
}
