/*
 * Turns the FCM traffic the host forwards into SDK actions. Messages are handled only once the SDK
 * is configured and enabled. A message carrying "activity_id" goes to the live-activity manager.
 * Any other message is parsed into a notification, then passed to the received callback, posted,
 * and tracked as an impression, in that order. A new token is handed to a notification permission
 * manager. Parse and post failures are logged, and all except a refused post are also tracked as
 * errors.
 */
package com.velsarix.android

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.liveactivities.LiveActivityManager
import com.velsarix.android.models.PNLiveActivity
import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNTrackedEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Handles the FCM traffic the host forwards: a push message of the SDK becomes a shown
 * notification (or a live-activity update) and an impression event; a new token registers the
 * subscriber.
 */
internal object PNMessagingService {
    private const val TAG = "PNMessagingService"

    fun processMessage(message: RemoteMessage) {
        PushSDK.executeWhenConfiguredIfEnabled { sdk -> handleMessage(sdk, message) }
    }

    fun processNewToken(token: String) {
        PushSDK.executeWhenConfigured { sdk ->
            val manager = sdk.promptsController?.permissionManager ?: NotificationPermissionManager(sdk)
            manager.handleTokenResult(token, null)
        }
    }

    private fun handleMessage(sdk: PushSDK, message: RemoteMessage) {
        val context = sdk.applicationContext
        val data = message.data
        // Live-activity payloads return early, with no notification, no received callback and no
        // impression event.
        if (data.containsKey("activity_id")) {
            val liveActivity = PNLiveActivity.fromData(liveActivityData(data))
            if (liveActivity != null) {
                (sdk.liveActivityController as LiveActivityManager).handleLiveActivity(liveActivity)
            } else {
                LoggerHolder.logger.warn("[$TAG] Live activity payload without a valid activity")
            }
            return
        }

        // A throw means the payload is unreadable and is tracked as an error; a null result only
        // means the message is not the SDK's, and it is dropped quietly.
        val notification = try {
            PNNotification.fromRemoteMessage(context, message, sdk)
        } catch (e: Exception) {
            LoggerHolder.logger.error("[$TAG] Unreadable push payload: $e")
            sdk.eventManager.trackError(e)
            return
        }
        if (notification == null) {
            LoggerHolder.logger.verbose("[$TAG] Message is not an SDK notification")
            return
        }

        sdk.notificationLifecycleCallbacks?.onPushSDKDidReceiveRemoteNotification(notification)
        show(context, sdk, notification)
        trackImpression(context, sdk, notification)
    }

    private fun show(context: Context, sdk: PushSDK, notification: PNNotification) {
        try {
            val built = notification.toNotificationCompat(context, sdk.settings.appConfig)
            // The collapse key is the notification id, so a later push with the same key replaces
            // the one already shown.
            NotificationManagerCompat.from(context).notify(notification.collapseKey, built)
        } catch (e: SecurityException) {
            LoggerHolder.logger.warn("[$TAG] Not allowed to post notifications: $e")
        } catch (e: Exception) {
            LoggerHolder.logger.error("[$TAG] Unable to show notification: $e")
            sdk.eventManager.trackError(e)
        }
    }

    private fun trackImpression(context: Context, sdk: PushSDK, notification: PNNotification) {
        val event = PNTrackedEvent.create(context = context, action = PNTrackedEventAction.NOTIFICATION_IMPRESSION)
        // Copies the data so that adding received_state leaves the notification's own map
        // unchanged.
        event.data = HashMap(notification.data)
        event.data["received_state"] = JsonPrimitive(notification.receivedState)
        sdk.eventManager.enqueueEvent(event)
    }

    /** FCM data values are strings; the content state travels as a JSON object in text. */
    private fun liveActivityData(data: Map<String, String>): Map<String, JsonElement> =
        data.mapValues { (key, value) ->
            if (key == "la_content_state") {
                try {
                    Json.parseToJsonElement(value)
                } catch (e: Exception) {
                    // Content state that is not valid JSON, for example "{bad", is kept as a plain
                    // string.
                    JsonPrimitive(value)
                }
            } else {
                JsonPrimitive(value)
            }
        }
}
