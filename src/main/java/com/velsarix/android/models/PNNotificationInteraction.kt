/*
 * Rebuilds a notification interaction from the intent that a notification tap or button carried.
 * The factory reads the parcelled RemoteMessage under "pn_message". It needs a started PushSDK
 * instance to parse that message again into a PNNotification. It then matches the "pn_action"
 * extra against the notification's actions to classify the click.
 */
package com.velsarix.android.models

import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.firebase.messaging.RemoteMessage
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PushSDK
import com.velsarix.android.enums.PNNotificationActionType
import com.velsarix.android.enums.PNNotificationClickType

/**
 * A tap on a notification, one of its action buttons, or its dismissal, rebuilt from the intent
 * the notification carried.
 */
class PNNotificationInteraction internal constructor(
    val intent: Intent,
    val context: Context,
    val notification: PNNotification,
    val actionIdentifier: String,
    val action: PNNotificationAction?,
    val type: PNNotificationClickType,
) {
    companion object Factory {
        /** Null when the intent carries no SDK message or the SDK has not been started. */
        @Suppress("DEPRECATION")
        fun fromReceivedIntent(context: Context, intent: Intent): PNNotificationInteraction? {
            // The typed getParcelableExtra exists only from API 33; older releases use the
            // deprecated untyped form, hence the suppression.
            val message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("pn_message", RemoteMessage::class.java)
            } else {
                intent.getParcelableExtra("pn_message")
            } ?: return null
            val sdk = PushSDK.getInstanceOrNull()
            if (sdk == null) {
                LoggerHolder.logger.warn("Notification interaction received before the SDK was configured")
                return null
            }
            // A payload that fails to parse is logged and turns into null rather than propagating.
            val notification = try {
                PNNotification.fromRemoteMessage(context, message, sdk)
            } catch (e: Exception) {
                LoggerHolder.logger.error("Unreadable notification in interaction: $e")
                null
            } ?: return null
            // A missing action extra is treated as the default action.
            val actionIdentifier = intent.getStringExtra("pn_action") ?: "pn_action_default"
            val action = notification.actions.firstOrNull { it.id == actionIdentifier }
            // The order of checks matters: the default id is tested first, then the dismiss id or
            // a button of DISMISS type, and anything else is a custom action, including an id that
            // no action matches.
            val type = when {
                actionIdentifier == "pn_action_default" -> PNNotificationClickType.DEFAULT_ACTION
                actionIdentifier == "pn_action_dismiss" || action?.type == PNNotificationActionType.DISMISS ->
                    PNNotificationClickType.DISMISS_ACTION
                else -> PNNotificationClickType.CUSTOM_ACTION
            }
            return PNNotificationInteraction(intent, context, notification, actionIdentifier, action, type)
        }
    }
}
