package com.velsarix.android.services

import android.app.NotificationManager
import android.content.Context
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNSettingsManager
import com.velsarix.android.getInstance
import com.velsarix.android.models.PNNotificationChannel

/**
 * Creates the SDK's default notification channel, unless the cached app config names its own
 * default channel (which then replaces it when the config loads).
 */
internal class ChannelFactory(context: Context) {
    init {
        // Reads the cached app config when the factory is built; a config that loads later is not
        // seen here.
        val configured = PNSettingsManager.getInstance(context).appConfig?.defaultNotificationChannel
        if (configured == null) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            LoggerHolder.logger.verbose("Creating SDK default channel ${PNNotificationChannel.DEFAULT_CHANNEL}")
            // Android only updates the name of a channel that already exists; importance set by
            // the user is kept, so creating it again is harmless.
            manager.createNotificationChannel(PNNotificationChannel.DEFAULT_CHANNEL.toNotificationChannel(context))
        }
    }
}
