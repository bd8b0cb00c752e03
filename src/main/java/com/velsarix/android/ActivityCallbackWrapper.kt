package com.velsarix.android

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean

/** A callback waiting for an activity; it runs once, on the first activity delivered. */
internal class ActivityCallbackWrapper(private val callback: (Activity) -> Unit) {
    private val delivered = AtomicBoolean(false)

    fun deliver(activity: Activity) {
        // compareAndSet lets exactly one delivery through, even when two threads deliver at once.
        // Every later activity is ignored.
        if (delivered.compareAndSet(false, true)) {
            callback(activity)
        }
    }
}
