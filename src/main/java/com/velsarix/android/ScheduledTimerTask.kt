package com.velsarix.android

import android.os.SystemClock
import java.util.TimerTask

/**
 * One tick of a [RepeatingTask]: runs the owner's callback on the timer thread. A failing callback
 * is logged and the timer keeps running.
 */
internal class ScheduledTimerTask(
    private val owner: RepeatingTask,
    private val task: (RepeatingTask) -> Unit,
    private val tasks: () -> Set<Any>,
) : TimerTask() {
    override fun run() {
        // Stamped before the callback runs, so the time marks this tick even when the callback
        // fails.
        elapsedSeconds = SystemClock.elapsedRealtime() / 1000
        // A java.util.Timer whose task throws ends its thread, so every failure is caught here.
        try {
            task(owner)
        } catch (e: Throwable) {
            LoggerHolder.logger.error("Timer task failed: $e")
        }
    }

    companion object {
        /** Seconds on the monotonic clock at the last tick of any repeating task. */
        @Volatile
        var elapsedSeconds: Long = 0L
    }
}
