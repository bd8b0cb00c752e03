package com.velsarix.android.badge

import android.content.Context
import android.content.Intent

/** A way of putting a count on the app's launcher icon, for the launcher packages it lists. */
internal interface BadgeLauncher {
    fun getLauncherList(): List<String>

    /**
     * Implementations add their extras to intent before it is sent.
     */
    fun broadcastIntent(context: Context, intent: Intent)
}
