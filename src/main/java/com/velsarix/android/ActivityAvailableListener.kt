package com.velsarix.android

import android.app.Activity

/**
 * Listener notified when an activity becomes available, loses focus or is stopped.
 */
internal interface ActivityAvailableListener {
    /**
     * All methods have empty defaults, so implementers override only the events they need.
     */
    fun available(activity: Activity) {}
    fun lostFocus() {}
    fun stopped(activity: Activity) {}
}
