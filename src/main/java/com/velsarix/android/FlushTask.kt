package com.velsarix.android

/** The event tracker's timer tick: sends what is queued. */
internal class FlushTask(private val tracker: EventTracker) : (RepeatingTask) -> Unit {
    /**
     * Every tick flushes whatever is queued, whichever timer calls it.
     */
    override fun invoke(timer: RepeatingTask) {
        tracker.flushQueue()
    }
}
