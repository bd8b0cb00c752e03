package com.velsarix.android.models

import android.content.Context
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.serializers.DateSerializer
import java.util.Date
import java.util.Objects
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * One analytics event on its way to the event stream. It is queued, stored as JSON while it waits
 * and sent alone or in a batch. The fields the server needs have no defaults, so they are written
 * whatever the Json instance's encodeDefaults setting.
 */
@Serializable
internal class PNTrackedEvent(
    @SerialName("event_id") val eventId: String,
    val action: PNTrackedEventAction,
    @SerialName("created_at") @Serializable(with = DateSerializer::class) val createdAt: Date,
    val version: Int,
    @SerialName("app_identifier") val appIdentifier: String?,
    @SerialName("app_version") val appVersion: String?,
    @SerialName("source_application_name") val sourceApplicationName: String?,
    @SerialName("source_application_version") val sourceApplicationVersion: String?,
    @SerialName("subscriber_id") var subscriberId: String? = null,
    var token: String? = null,
    @SerialName("app_key") var appKey: String? = null,
    var data: HashMap<String, JsonElement> = HashMap(),
    @SerialName("send_attempt_count") var sendAttemptCount: Int = 0,
) {
    /**
     * Where the event goes when it is sent on its own rather than in a batch.
     */
    val endpoint: String
        get() = EVENT_STREAM_URL

    fun applyPromptData(prompt: PNPrompt?) {
        prompt ?: return
        prompt.id?.let { data["prompt_id"] = JsonPrimitive(it) }
        data["prompt_type"] = JsonPrimitive(prompt.type().name.lowercase())
    }

    /**
     * Marks the event as concerning [appMessage]; [isInteraction] tells a user's choice from a
     * close or an impression.
     */
    fun applyAppMessageData(appMessage: PNAppMessage, isInteraction: Boolean = true) {
        data["iam_id"] = JsonPrimitive(appMessage.id)
        data["iam_interaction"] = JsonPrimitive(isInteraction)
    }

    /**
     * Two events that differ only in id, time or send attempts hash alike, so the tracker can
     * drop a repeat of an event already queued.
     */
    override fun hashCode(): Int = Objects.hash(action, subscriberId, token, data)

    override fun toString(): String = "PNTrackedEvent(eventId=$eventId, action=$action, data=$data)"

    companion object {
        const val EVENT_STREAM_URL = "https://events.example/event-stream"

        /**
         * An event of the host app; when the SDK has not yet recorded the app's identifier, the
         * context's package name stands in.
         */
        fun create(context: Context, action: PNTrackedEventAction): PNTrackedEvent =
            create(action, null, PNTrackedEventApplication.identifier ?: context.packageName)

        /**
         * An event for a known subscriber, such as one an app message produces.
         */
        fun create(subscriberId: String?, action: PNTrackedEventAction): PNTrackedEvent =
            create(action, subscriberId, PNTrackedEventApplication.identifier)

        private fun create(action: PNTrackedEventAction, subscriberId: String?, appIdentifier: String?) =
            PNTrackedEvent(
                eventId = UUID.randomUUID().toString(),
                action = action,
                createdAt = Date(),
                version = PNTrackedEventVersion.create().version,
                appIdentifier = appIdentifier,
                appVersion = PNTrackedEventApplication.version,
                sourceApplicationName = PNTrackedEventSdk.applicationName,
                sourceApplicationVersion = PNTrackedEventSdk.applicationVersion,
                subscriberId = subscriberId,
            )
    }
}

/**
 * The wrapper or host that drives the SDK, as set through PushSDK.setEventSourceApplication;
 * events carry it from then on.
 */
internal object PNTrackedEventSdk {
    var applicationName: String? = null
    var applicationVersion: String? = null
}

/**
 * The host app's package name and version, recorded when the SDK starts.
 */
internal object PNTrackedEventApplication {
    var version: String? = null
    var identifier: String? = null
}

/**
 * Names the wrapper or app that drives the SDK, for analytics.
 */
data class PNEventSourceApplication(val name: String, val version: String)
