package com.velsarix.android

import android.app.Activity
import android.os.Bundle

/**
 * Target of a notification tap or action button: an activity without UI (the tap must be allowed
 * to start activities), which hands the intent to the opened processor and closes.
 */
class PNNotificationOpenedReceiver : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let { PNNotificationOpenedProcessor.processIntent(this, it) }
        // The activity closes at once, so nothing of it stays on screen.
        finish()
    }
}
