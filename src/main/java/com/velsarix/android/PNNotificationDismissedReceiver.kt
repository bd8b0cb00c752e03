package com.velsarix.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Told when the user swipes a notification away; the opened processor logs the dismissal. */
class PNNotificationDismissedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // This is handled by the same processor that takes taps and action buttons.
        PNNotificationOpenedProcessor.processIntent(context, intent)
    }
}
