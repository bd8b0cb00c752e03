package com.velsarix.android.networking

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listeners told about a restored connection, and when they were last told (epoch millis),
 * which NetworkMonitor uses to skip repeats within a few seconds.
 */
internal class DebouncedNotifier {
    /**
     * Volatile, so a time written on one thread is seen on another. Zero means never notified, so
     * the first restored connection is not skipped.
     */
    @Volatile
    var lastNotified: Long = 0L

    /**
     * Copy-on-write, so a listener may subscribe while the others are being notified.
     */
    val subscribers: MutableList<ConnectionListener> = CopyOnWriteArrayList()
}
