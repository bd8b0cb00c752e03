/*
 * Holds an app configuration decoded with kotlinx.serialization, where snake_case JSON keys map
 * onto the properties and fetchedAt defaults to the moment of construction. Internal computed
 * properties turn the flags list into booleans by exact string membership and supply defaults when
 * optional sections are null. isStale measures age from fetchedAt, and toSimpleObject flattens the
 * config into a map through each nested type's own toSimpleObject.
 */
package com.velsarix.android.models

import com.velsarix.android.enums.RelativeDateDisplayMetric
import com.velsarix.android.extensions.DateExtensions
import com.velsarix.android.serializers.DateSerializer
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only appId, name, appKey and flags have no default, so decoding fails when any of them is
 * absent; originVersion is the single mutable property.
 */
@Serializable
data class PNApplicationConfig (
    @Serializable(with = DateSerializer::class) val fetchedAt: Date = Date(),
    var originVersion: String? = null,
    @SerialName("app_id") val appId: Int,
    val name: String,
    @SerialName("app_key") val appKey: String,
    val flags: List<String>,
    @SerialName("frequency_caps") val frequencyCaps: PNAppFrequencyCaps? = null,
    @SerialName("ecomm_config") val ecommConfig: PNECommConfig? = null,
    val channels: List<PNNotificationChannel>? = null,
    @SerialName("small_icon_url") val smallIconUrl: String? = null,
    // Notification accent color
    @SerialName("notification_color") val notificationColor: String? = null,
    @SerialName("use_image_for_icon_when_present") val useImageForIconWhenPresent: Boolean? = null,

    // optional list for prompt configs served from the server
    val prompts: List<PNPrompt>? = null,
    // app message specific configuration
    @SerialName("app_messages") val appMessages: PNAppMessageConfig? = null,
    // session configuration
    @SerialName("session") val sessionConfig: PNSessionConfig? = null,
) {
    /**
     * Recomputed on every access, so a missing cap yields a fresh object each time, allowing n = 1
     * per 300 seconds.
     */
    internal val appMessageFrequencyCap: FrequencyCapWithOccurrenceLimit
        get() = frequencyCaps?.appMessages ?: FrequencyCapWithOccurrenceLimit(
            n = 1,
            intervalSeconds = 300.0,
            metric = RelativeDateDisplayMetric.SECONDS
        )

    /**
     * This and the flag checks below are case-sensitive exact matches, so duplicate entries in
     * flags change nothing.
     */
    internal val appMessagesEnabled: Boolean
        get() = flags.contains("FEAT_APP_MESSAGES")

    /**
     * With several channels marked default, list order decides; null when channels is null or none
     * is default.
     */
    internal val defaultNotificationChannel: PNNotificationChannel?
        get() = channels?.firstOrNull { it.isDefault }

    internal val sdkIamCloseEventEnabled: Boolean
        get() = flags.contains("FEAT_SDK_IAM_CLOSE_EVENT")

    internal val subscriberSessionTrackingOnly: Boolean
        get() = flags.contains("SUBSCRIBER_SESSION_TRACKING_ONLY")

    internal val sdkDebugEventsEnabled: Boolean
        get() = flags.contains("SDK_DEBUG_EVENTS_ANDROID")

    internal val forceDebugLogsEnabled: Boolean
        get() = flags.contains("FEAT_NATIVE_ANDROID_FORCE_DEBUG_LOGS")

    internal val debugIdCopyDisabled: Boolean
        get() = flags.contains("FEAT_NATIVE_ANDROID_DEBUG_ID_COPY_DISABLED")

    internal val shouldDisplayNotificationsInForeground: Boolean
        get() = flags.contains("FEAT_NATIVE_ANDROID_NOTIFICATIONS_FG_DISPLAY")

    internal val disableBadgeClearing: Boolean
        get() = flags.contains("FEAT_NATIVE_ANDROID_DISABLE_BADGE_CLEARING")

    // false when `use_image_for_icon_when_present` is absent
    internal val useNotificationImageForIcon: Boolean
        get() = useImageForIconWhenPresent == true

    // session threshold in milliseconds
    internal val userSessionThreshold: Long
        get() = sessionConfig?.threshold?.let {
            (it.intervalSeconds * 1000L).toLong()
        } ?: (30 * 60 * 1000L) // 30 minutes

    // the timezone used to evaluate user session data
    internal val userSessionTimezone: java.util.TimeZone
        get() = java.util.TimeZone.getTimeZone(sessionConfig?.sessionTimezone ?: "America/Chicago")

    /**
     * Recomputed per access against the current clock, so the same instance turns stale over time
     * without being changed.
     */
    internal val isStale: Boolean
        get() {
            val maxAge = 15 * 60 // 15 minutes
            // Exactly 900 elapsed seconds already counts as stale because of the >= comparison.
            return DateExtensions.elapsed(Date(), TimeUnit.SECONDS, fetchedAt) >= maxAge
        }

    fun toSimpleObject(): Map<String, Any?> {
        // Null channels or prompts become empty lists while null nested sections stay null;
        // fetchedAt, originVersion, icon, color and appMessages settings are omitted.
        return hashMapOf(
            "appId" to appId,
            "appKey" to appKey,
            "name" to name,
            "flags" to flags,
            "frequencyCaps" to frequencyCaps?.toSimpleObject(),
            "ecommConfig" to ecommConfig?.toSimpleObject(),
            "channels" to (channels?.map { it.toSimpleObject() } ?: emptyList<Any>()),
            "prompts" to (prompts?.map { it.toSimpleObject() } ?: emptyList<Any>()),
            "session" to sessionConfig?.toSimpleObject(),
        )
    }
}
