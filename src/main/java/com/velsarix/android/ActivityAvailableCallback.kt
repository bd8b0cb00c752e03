package com.velsarix.android

import android.app.Activity

/**
 * Told about the activity the SDK can draw on: available when one resumes, unavailable when it
 * pauses, and its start and stop. Implementers override only what they need.
 */
interface ActivityAvailableCallback {
    /**
     * The empty default bodies let a listener implement only the events it uses.
     */
    fun onActivityAvailable(activity: Activity) {}

    fun onActivityUnavailable(activity: Activity) {}

    fun onActivityStarted(activity: Activity) {}

    fun onActivityStopped(activity: Activity) {}
}
