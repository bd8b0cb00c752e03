/*
 * Handles a tapped or dismissed notification. The intent is turned into an interaction, the
 * client's lifecycle callback may claim the destination, and the interaction is then routed by its
 * action identifier. Default taps and custom CLICK actions open the intent's data URI in a viewing
 * activity unless the client claimed it. They also queue a NOTIFICATION_CLICK tracked event, built
 * from the notification's data, on the shared SDK's event manager. Custom actions read their click
 * behavior from the intent extras and cancel the notification first, and dismissals are logged but
 * never tracked.
 */
package com.velsarix.android

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.velsarix.android.enums.PNNotificationActionType
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.extensions.toJsonArray
import com.velsarix.android.extensions.toJsonObject
import com.velsarix.android.models.PNNotificationInteraction
import com.velsarix.android.models.PNTrackedEvent
import com.velsarix.android.util.JsonConfig
import kotlin.jvm.JvmStatic
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

@Suppress("DEPRECATION")
internal class PNNotificationOpenedProcessor {
    companion object {
        const val logTag = "PNNotificationOpenedProcessor"

        /**
         * Opens the interaction intent's data URI with an ACTION_VIEW activity; when no activity
         * resolves or starting it throws, it only logs a warning with the notification id.
         */
        @JvmStatic
        fun processInteractionDestination(pnInteraction: PNNotificationInteraction) {
            // Logger
            val logger = LoggerHolder.logger

            // Get intent
            val intent = pnInteraction.intent

            // Log
            logger.verbose("[$logTag] Activating intent for: $intent")

            // Get context
            val context = pnInteraction.context

            // Get URI
            val url = intent.data

            // Perform action
            val openURLInWebBrowserIntent = Intent(Intent.ACTION_VIEW, url).apply {
                // NEW_TASK lets startActivity run from a context that isn't an Activity;
                // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target activity
                // forward instead of stacking another.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            try {
                val packageManager = context.packageManager
                // resolveActivity returns null when nothing can handle the URI, and the method
                // then falls through to the warning below instead of starting anything.
                if (openURLInWebBrowserIntent.resolveActivity(packageManager) != null) {
                    context.startActivity(openURLInWebBrowserIntent)

                    // Return
                    return
                }
            } catch (e: Exception) {
                LoggerHolder.logger.error(e.stackTraceToString())
            }

            logger.warn("ActivityNotFound - Notification action ${pnInteraction.notification.id} not found")
        }

        /**
         * Entry point for a received notification intent; it returns silently when the factory
         * can't build an interaction. The SDK instance may be absent, in which case no client
         * callback runs and no tracked event is sent.
         */
        internal fun processIntent(context: Context, intent: Intent) {
            // Extract interaction information
            val interaction = PNNotificationInteraction.Factory.fromReceivedIntent(context, intent)
                ?: return

            // Get SDK shared instance
            val sdk = PushSDK.getInstanceOrNull()

            // Get notification lifecycle callbacks
            val notificationLifecycleCallbacks = sdk?.notificationLifecycleCallbacks

            // Ask the client whether it handles the notification destination itself.
            // The SDK only opens the destination when the client did not handle it.
            val requestHandledByClient = try {
                // Dismiss interactions are never forwarded to the client
                if (interaction.actionIdentifier == "pn_action_dismiss"
                    || interaction.action?.type == PNNotificationActionType.DISMISS
                ) {
                    false
                } else {
                    // The client is asked only when the intent carries a data URI and callbacks
                    // are registered. A true return means it opened the destination itself, and
                    // every other case counts as not handled.
                    interaction.intent.data?.let { url ->
                        notificationLifecycleCallbacks?.onPushSDKDidReceiveNotificationDestination(
                            url.toString(),
                            interaction,
                        ) ?: false
                    } ?: false
                }
            } catch (e: Throwable) {
                // A throwing client callback is treated as not handled, so the SDK still opens the
                // destination.
                LoggerHolder.logger.error("[$logTag] Exception encountered in client callback: $e")
                false
            }

            // Handling by the client only suppresses opening the URI; routing and click tracking
            // below still run.
            if (requestHandledByClient) {
                LoggerHolder.logger.verbose("[$logTag] Notification intent handled by the client.")
            }

            // Route by action identifier
            when (interaction.actionIdentifier) {
                "pn_action_default" -> {
                    // Default taps are tracked without an action_id, whether or not the client
                    // handled the destination.
                    LoggerHolder.logger.verbose("[$logTag] Processing default OPEN_URL interaction")

                    // Forward
                    if (!requestHandledByClient) processInteractionDestination(interaction)

                    // Send tracked event
                    sendTrackedEvent(
                        context = context,
                        action = PNTrackedEventAction.NOTIFICATION_CLICK,
                        data = interaction.notification.data,
                    )
                }

                "pn_action_dismiss" -> {
                    // Default dismiss is only logged
                    LoggerHolder.logger.verbose("[$logTag] Processing default DISMISS interaction")
                }

                else -> {
                    // Get extras from the intent; custom actions carry their click behavior there
                    val extras = interaction.intent.extras
                    // Without extras there is no click behavior to read, so the notification is
                    // neither cancelled nor tracked.
                    if (extras == null) {
                        LoggerHolder.logger.warn("[$logTag] Encountered intent without extras. ${interaction.intent}")
                        return
                    }

                    // Log
                    LoggerHolder.logger.verbose(
                        "[$logTag] Processing custom ${interaction.type.name} interaction",
                    )

                    // Track analytics
                    var relevantTrackedEvent: PNTrackedEventAction? = null

                    // Action type
                    val actionType = when {
                        // API 33 and later use the typed getSerializable, and older versions use
                        // the deprecated untyped overload, which the class-level suppression
                        // covers. The as? cast turns a missing or differently typed value into
                        // null.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                            extras.getSerializable(
                                "pn_click_behavior",
                                PNNotificationActionType::class.java,
                            )

                        else -> extras.getSerializable("pn_click_behavior")
                    } as? PNNotificationActionType

                    // Handle action
                    if (actionType == null) {
                        // With no click behavior the notification stays visible and no event is
                        // sent.
                        LoggerHolder.logger.warn(
                            "[$logTag] (${interaction.notification.id}) Missing action ID in custom action intent",
                        )
                    } else {
                        // Cancel notification
                        val notificationManager = interaction.context
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // The notification is cancelled using its collapse key as the id, for both
                        // CLICK and DISMISS, before the behavior branch runs.
                        notificationManager.cancel(interaction.notification.collapseKey)

                        // Process action type
                        when (actionType) {
                            // CLICK is the only behavior that produces a tracked event, which also
                            // carries the action identifier as action_id.
                            PNNotificationActionType.CLICK -> {
                                // Tracked event
                                relevantTrackedEvent = PNTrackedEventAction.NOTIFICATION_CLICK

                                // Forward
                                if (!requestHandledByClient) processInteractionDestination(interaction)
                            }

                            // A custom DISMISS leaves relevantTrackedEvent null, so nothing is
                            // sent for it.
                            PNNotificationActionType.DISMISS ->
                                // Dismiss is not tracked
                                LoggerHolder.logger.debug(
                                    "[$logTag] Received custom dismiss event for notification ${interaction.notification.id}",
                                )
                        }

                        // Relevant tracked event is present
                        relevantTrackedEvent?.let { trackedEvent ->
                            // Send tracked event
                            sendTrackedEvent(
                                context = context,
                                action = trackedEvent,
                                data = interaction.notification.data,
                                actionId = interaction.actionIdentifier,
                            )
                        }
                    }
                }
            }
        }

        /**
         * Does nothing when no SDK instance exists. Otherwise it copies each notification data
         * entry into a new tracked event, adds action_id when one is given, and enqueues the event
         * on the SDK's event manager.
         */
        private fun sendTrackedEvent(
            context: Context,
            action: PNTrackedEventAction,
            data: HashMap<String, JsonElement>,
            actionId: String? = null,
        ) {
            // Get SDK shared instance
            val sdkSharedInstance = PushSDK.getInstanceOrNull()

            // Verify SDK shared instance exists
            sdkSharedInstance?.let { velsarixSDK ->
                LoggerHolder.logger.verbose("[$logTag] Sending ${action.name} event for notification ${data["notification_id"]}")

                // Create tracked event
                val trackedEvent = PNTrackedEvent.create(
                    context = context,
                    action = action,
                )

                // Enqueue data from the notification in the event
                for ((key, rawValue) in data) {
                    // Each entry is converted on its own, so one bad value drops only that key and
                    // the loop continues.
                    try {
                        // Extract value; string values are kept, values that aren't primitives throw and are skipped
                        val value = if (rawValue.jsonPrimitive.isString) {
                            rawValue
                        } else {
                            // A non-string primitive, such as a number, boolean or JsonNull, is a
                            // JsonPrimitive and none of the listed types, so it reaches the else
                            // branch.
                            when (val element: Any? = rawValue) {
                                is List<*> -> element.toJsonArray()
                                is Map<*, *> -> element.toJsonObject()
                                is String -> JsonPrimitive(element)
                                is Boolean -> JsonPrimitive(element)
                                is Number -> JsonPrimitive(element)
                                null -> JsonNull
                                else -> {
                                    // Encoding a JsonElement with its own serializer gives back an
                                    // equivalent element, so the value is stored unchanged.
                                    JsonConfig.json.encodeToJsonElement(
                                        JsonElement.serializer(),
                                        rawValue,
                                    )
                                }
                            }
                        }

                        // Add to tracked event data
                        trackedEvent.data[key] = value
                    } catch (e: Throwable) {
                        // Skipped keys are simply missing from the event; for data {"id": "7",
                        // "count": 3, "extra": {"a": 1}}, id and count are copied and extra is
                        // dropped.
                        continue
                    }
                }

                // Enqueue action/button identifier in the event (if present in the notification)
                actionId?.let { aId ->
                    trackedEvent.data["action_id"] =
                        when (val id: Any = aId) {
                            is List<*> -> id.toJsonArray()
                            is Map<*, *> -> id.toJsonObject()
                            else -> JsonPrimitive(aId)
                        }
                }

                // Enqueue event
                velsarixSDK.eventManager.enqueue(trackedEvent)
            }
        }
    }
}
