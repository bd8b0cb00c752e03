package com.velsarix.android.models

import android.content.Context
import androidx.core.app.NotificationCompat
import com.velsarix.android.extensions.toPlainValue
import java.util.Date
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * One live-activity event from a push payload. [data] is the payload itself, kept so the last event
 * of an activity can be stored and read back.
 */
class PNLiveActivity private constructor(
    val id: String,
    val eventId: String?,
    val event: PNLiveActivityType,
    val handler: String?,
    val channelId: String,
    val contentState: ContentState,
    val dismissalDate: Date?,
    val data: Map<String, JsonElement>,
) {
    companion object {
        /**
         * Reads "activity_id" (required), "la_event_id", "la_event" (start, update or end),
         * "la_handler", "la_channel_id", "la_content_state" (an object) and "la_dismissal_date"
         * (epoch seconds). Null without an activity id or when a content state is not an object.
         */
        fun fromData(data: Map<String, JsonElement>): PNLiveActivity? {
            // A value that is an object, an array or JSON null reads as missing.
            fun string(key: String) = (data[key] as? JsonPrimitive)?.contentOrNull
            val id = string("activity_id") ?: return null
            // The return leaves fromData itself. A missing content state gives an empty map, but
            // one that is present and not an object, JSON null included, drops the whole event.
            val state = data["la_content_state"]?.let { it as? JsonObject ?: return null }
            // The dismissal date is epoch seconds, and fractions are kept to the millisecond:
            // 1700000000.5 gives 1700000000500 ms. A number sent as a string is read too. Without
            // "la_channel_id" the event goes to "pn_la_default_channel".
            return PNLiveActivity(
                id = id,
                eventId = string("la_event_id"),
                event = PNLiveActivityType.from(string("la_event")),
                handler = string("la_handler"),
                channelId = string("la_channel_id") ?: "pn_la_default_channel",
                // Nested objects and arrays stay JSON elements, which ContentState keeps as they are.
                contentState = ContentState.of(
                    state?.mapValues { (_, value) -> if (value is JsonPrimitive) value.toPlainValue() else value }
                        ?: emptyMap()
                ),
                dismissalDate = (data["la_dismissal_date"] as? JsonPrimitive)?.doubleOrNull
                    ?.let { Date((it * 1000).toLong()) },
                data = data,
            )
        }
    }
}

enum class PNLiveActivityType {
    START,
    UPDATE,
    END,
    UNKNOWN;

    companion object {
        /**
         * A missing event name (null) and any unmatched name both give UNKNOWN.
         */
        fun from(value: String?): PNLiveActivityType =
            entries.firstOrNull { it != UNKNOWN && it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}

/**
 * Renders the activities started under [name] as notifications on [channelId].
 */
abstract class PNLiveActivityHandler(val name: String, val channelId: String) {
    /**
     * Builds the notification for [contentState]; [PNLiveActivityUpdateResult.End] also ends the
     * activity.
     */
    abstract fun onUpdate(context: Context, contentState: ContentState): PNLiveActivityUpdateResult

    /**
     * Called with the last content state once the activity has been removed.
     */
    abstract fun onDismiss(context: Context, contentState: ContentState)
}

/**
 * A handler's answer: the notification to show (null to leave it as it is), and whether the
 * activity continues ([Ok]) or ends ([End]).
 */
sealed class PNLiveActivityUpdateResult {
    /**
     * Null leaves the notification shown as it is; only Ok and End decide whether the activity
     * goes on.
     */
    abstract val value: NotificationCompat.Builder?

    data class Ok(override val value: NotificationCompat.Builder?) : PNLiveActivityUpdateResult()

    data class End(override val value: NotificationCompat.Builder?) : PNLiveActivityUpdateResult()
}
