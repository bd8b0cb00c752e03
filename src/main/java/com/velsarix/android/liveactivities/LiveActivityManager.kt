package com.velsarix.android.liveactivities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.velsarix.android.EventTracker
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.PNSettingsManager
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.ContentState
import com.velsarix.android.models.PNLiveActivity
import com.velsarix.android.models.PNLiveActivityHandler
import com.velsarix.android.models.PNLiveActivityType
import com.velsarix.android.models.PNLiveActivityUpdateResult
import com.velsarix.android.models.PNNotificationChannel
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

/**
 * Internal manager for live activity lifecycle events (start, update, end).
 *
 * Tracks active activities by their server-provided ID, maps them to Android notification IDs
 * (random and stable), and dispatches notification building/updating work to registered
 * [PNLiveActivityHandler] instances.
 *
 * @property context Application context.
 * @property eventManager Tracks events and errors.
 * @property settings Manages settings persistence (stores last activity state per ID).
 */
internal class LiveActivityManager(
    val context: Context,
    val eventManager: EventTracker,
    val settings: PNSettingsManager
) : LiveActivityRouter {
    companion object {
        /**
         * Default notification channel for live activities.
         */
        val defaultChannel = PNNotificationChannel("pn_la_default_channel", "LiveActivity")
    }

    /**
     * Keyed by the server-provided activity ID. An entry is added only on START with a handler and
     * removed only by endActivity, so an END event alone leaves the entry in place.
     */
    val activityStates = ConcurrentHashMap<String, ActivityState>()

    /**
     * Keyed by the handler ID sent in START events. An activity whose handler is not registered
     * here is tracked but never rendered, because updateActivity skips it.
     */
    val handlers = ConcurrentHashMap<String, PNLiveActivityHandler>()

    init {
        // Creates the default channel at construction, so a live activity notification always has
        // at least one channel to use on first delivery.
        ensureChannel("pn_la_default_channel")
    }

    /**
     * Processes an incoming live activity event.
     *
     * Dispatches the event based on its type:
     * - START: Register new activity and track registration.
     * - END: Track the end event.
     *
     * Every known event then updates the activity's notification.
     *
     * @param liveActivity The incoming live activity event.
     */
    fun handleLiveActivity(liveActivity: PNLiveActivity) {
        // Unknown events return before anything is stored, so they neither overwrite the last
        // known data for the ID nor reach a handler.
        if (liveActivity.event == PNLiveActivityType.UNKNOWN) {
            LoggerHolder.logger.warn("[d] Received unknown event type")

            return
        }

        // Stores the raw data under a per-ID key before dispatching. endActivity later rebuilds
        // the activity from this value so it can pass the last content state to onDismiss. A later
        // event for the same ID replaces the stored value.
        settings.store.putValue(
            key = "${PNSettingsKey.LAST_LIVE_ACTIVITY_FOR_ID.key}${liveActivity.id}",
            value = settings.json.encodeToString(liveActivity.data)
        )

        // If the requested channel does not exist, ensureChannel creates the default channel
        // instead of one with this ID.
        ensureChannel(liveActivity.channelId)

        when (liveActivity.event) {
            PNLiveActivityType.START -> {
                val handlerKey = liveActivity.handler

                // A START without a handler is reported as an error and not registered, so the
                // updateActivity call below finds no state and does nothing.
                if (handlerKey == null) {
                    eventManager.trackError(
                        RuntimeException("Handler not present in liveActivity: ${liveActivity.id}"),
                        mapOf(
                            "context" to mapOf(
                                "activity_id" to liveActivity.id,
                                "la_event_id" to liveActivity.eventId
                            )
                        )
                    )
                } else {
                    // A repeated START for the same ID replaces the entry with a new random
                    // notification ID. Any notification already posted under the old ID is then no
                    // longer updated or cancelled through this map.
                    activityStates[liveActivity.id] = ActivityState(
                        handlerId = handlerKey,
                        notificationId = PNHelpers.random.nextInt()
                    )

                    trackRegistration(
                        activityId = liveActivity.id,
                        channelId = liveActivity.channelId
                    )
                }
            }

            PNLiveActivityType.END -> {
                eventManager.trackEvent(
                    PNTrackedEventAction.LIVE_ACTIVITY_END,
                    mapOf("activity_id" to liveActivity.id)
                )
            }

            else -> {}
        }

        // Runs for START, UPDATE and END alike. For an unregistered ID it returns without posting
        // anything.
        updateActivity(
            activityId = liveActivity.id,
            contentState = liveActivity.contentState,
            event = liveActivity.event,
            dismissalDate = liveActivity.dismissalDate
        )
    }

    /**
     * Ensures a notification channel exists, creating the default channel if it does not.
     *
     * @param channelId The ID of the notification channel to ensure.
     */
    fun ensureChannel(channelId: String) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        // Compares IDs only, so an existing channel is never recreated or changed here.
        if (notificationManagerCompat.notificationChannels.any { it.id == channelId }) {
            return
        }

        notificationManagerCompat.createNotificationChannel(
            defaultChannel.toNotificationChannel(context)
        )
    }

    /**
     * Records that a live activity has been registered.
     *
     * @param activityId The ID of the activity that was registered.
     * @param channelId The channel ID used for the activity notification.
     */
    fun trackRegistration(activityId: String, channelId: String) {
        val eventData = mutableMapOf("activity_id" to activityId)

        eventData["la_channel_id"] = channelId

        eventManager.trackEvent(
            PNTrackedEventAction.LIVE_ACTIVITY_REGISTER,
            eventData
        )
    }

    /**
     * Ends a live activity by cancelling its notification and cleaning up state.
     *
     * @param activityId The ID of the activity to end.
     */
    fun endActivity(activityId: String) {
        // On Android 13 and later, a missing notification permission returns early, before the end
        // event is tracked. The state and stored data then stay in place.
        if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val activityState = activityStates[activityId]

        if (activityState != null) {
            val notificationManagerCompat = NotificationManagerCompat.from(context)

            notificationManagerCompat.cancel(
                activityState.notificationId
            )

            // If decoding fails, the exception propagates out of this method. If no value is
            // stored, onDismiss is skipped but the state is still removed.
            val prevLiveActivity = settings.store
                .getValue("${PNSettingsKey.LAST_LIVE_ACTIVITY_FOR_ID.key}${activityId}")
                ?.let { settings.json.decodeFromString<Map<String, JsonElement>>(it) }
                ?.let { PNLiveActivity.fromData(it) }

            if (prevLiveActivity != null) {
                // Uses the content state of the last event received for this ID, which may differ
                // from what the handler last rendered.
                handlers[activityState.handlerId]?.onDismiss(context, prevLiveActivity.contentState)
                settings.store
                    .removeValue("${PNSettingsKey.LAST_LIVE_ACTIVITY_FOR_ID.key}$activityId")
            }

            activityStates.remove(activityId)
        }

        eventManager.trackEvent(
            PNTrackedEventAction.LIVE_ACTIVITY_END,
            mapOf("activity_id" to activityId)
        )
    }

    /**
     * Updates a live activity notification based on the given event type and content state.
     * Invokes the registered [PNLiveActivityHandler] to build the notification.
     *
     * @param activityId The ID of the activity to update.
     * @param contentState The new content state to render in the notification.
     * @param event The type of the incoming event.
     * @param dismissalDate The time when the notification should be automatically dismissed on END
     * (defaults to 12 minutes from now).
     */
    fun updateActivity(
        activityId: String,
        contentState: ContentState,
        event: PNLiveActivityType,
        dismissalDate: Date?
    ) {
        // This check repeats inside the End branch because the handler call in between may take
        // time.
        if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val activityState = activityStates[activityId]

        if (activityState != null) {
            val handler = handlers[activityState.handlerId]

            if (handler != null) {
                // The handler decides the outcome. End with a builder posts a final notification
                // but does not remove state; Ok with a null builder changes nothing on screen.
                val result = handler.onUpdate(context, contentState)

                when (result) {
                    is PNLiveActivityUpdateResult.End -> {
                        val builder = result.value

                        if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.TIRAMISU &&
                            ContextCompat.checkSelfPermission(
                                context, Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            return
                        }

                        if (builder != null) {
                            // Looks the state up again instead of reusing activityState, so an
                            // entry removed concurrently by endActivity is not posted again.
                            activityStates[activityId]?.let { activityState ->
                                NotificationManagerCompat
                                    .from(context)
                                    .notify(activityState.notificationId, builder.build())
                            }
                        }

                        eventManager.trackEvent(
                            PNTrackedEventAction.LIVE_ACTIVITY_END,
                            mapOf("activity_id" to activityId)
                        )
                    }

                    is PNLiveActivityUpdateResult.Ok -> {
                        var builder = result.value

                        if (builder != null) {
                            when(event) {
                                PNLiveActivityType.END -> {
                                    // The default dismissal is 12 minutes from now: 1000 * 60 * 12
                                    // = 720000 ms. A dismissal date in the past becomes a timeout
                                    // of 0 through max.
                                    val dismiss = (dismissalDate ?: Date(
                                        System.currentTimeMillis() + (1000 * 60 * 12)
                                    ))

                                    builder = builder.setTimeoutAfter(
                                        max(
                                            0,
                                            (dismiss.time - System.currentTimeMillis())
                                        )
                                    )
                                }

                                else -> {}
                            }

                            // Reuses the same notification ID, so each update replaces the
                            // previous notification instead of adding a new one.
                            activityStates[activityId]?.let { activityState ->
                                NotificationManagerCompat
                                    .from(context)
                                    .notify(activityState.notificationId, builder.build())
                            }
                        }
                    }
                }
            }
        }
    }
}
