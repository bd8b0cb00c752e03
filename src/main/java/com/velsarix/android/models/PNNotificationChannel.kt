package com.velsarix.android.models

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A notification channel as the server configures it; [isDefault] marks the one notifications use
 * when their payload names none.
 */
@Serializable
data class PNNotificationChannel(
    @SerialName("id") val identifier: String,
    val name: String,
    @SerialName("is_default") val isDefault: Boolean = false,
) {
    /**
     * High importance, so notifications on the channel can appear as heads-up.
     */
    fun toNotificationChannel(context: Context): NotificationChannel =
        NotificationChannel(identifier, name, NotificationManager.IMPORTANCE_HIGH)

    /**
     * These keys differ from the wire names ("identifier" rather than "id", "isDefault" rather
     * than "is_default").
     */
    fun toSimpleObject(): Map<String, Any?> =
        hashMapOf("identifier" to identifier, "name" to name, "isDefault" to isDefault)

    companion object {
        /**
         * The SDK's own channel, used until the app configuration names a default.
         */
        val DEFAULT_CHANNEL = PNNotificationChannel("pn_default_channel", "Notifications", true)
    }
}
