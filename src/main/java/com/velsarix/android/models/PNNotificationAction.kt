package com.velsarix.android.models

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.velsarix.android.PNNotificationOpenedReceiver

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
    /**
     * The button for [notification]: a tap opens the notification-opened activity with this
     * action's id and type, and this action's url (else the notification's landing URL) as data.
     */
    fun toNotificationCompatAction(context: Context, notification: PNNotification): NotificationCompat.Action {
        val intent = Intent(context, PNNotificationOpenedReceiver::class.java).apply {
            data = Uri.parse(url ?: notification.landingURL)
            putExtra("pn_message", notification.message)
            putExtra("pn_action", id)
            putExtra("pn_click_behavior", type)
        }
        // Each button gets its own request code: collapse key 5 and ordinal 2 give 5 * 31 + 2 + 1
        // = 158. Android 12 and later need a mutability flag. UPDATE_CURRENT replaces the extras
        // of an earlier intent that matches.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notification.collapseKey * 31 + ordinal + 1,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Icon 0: the button has no icon of its own.
        return NotificationCompat.Action.Builder(0, title, pendingIntent).build()
    }

    fun toSimpleObject(): Map<String, Any?> = hashMapOf(
        "id" to id,
        "title" to title,
        "ordinal" to ordinal,
        "type" to type.name,
        "url" to url,
    )
}
