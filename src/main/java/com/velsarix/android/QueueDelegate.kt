package com.velsarix.android

import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.models.PNTrackedEvent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Backs the tracker's event queue: every assignment is kept in memory and written to the settings
 * store, where [PNSettingsManager.getTrackedEventQueue] reads it back after a restart.
 */
internal class QueueDelegate(
    private val owner: EventTracker,
    initial: ArrayList<PNTrackedEvent>,
) : ReadWriteProperty<EventTracker, ArrayList<PNTrackedEvent>> {
    @Volatile
    private var queue: ArrayList<PNTrackedEvent> = initial

    /**
     * This returns the live list. Changes made in place are not written to the store; only
     * assignment is.
     */
    override fun getValue(thisRef: EventTracker, property: KProperty<*>): ArrayList<PNTrackedEvent> = queue

    override fun setValue(thisRef: EventTracker, property: KProperty<*>, value: ArrayList<PNTrackedEvent>) {
        // Memory is updated before the write, so a failed write still leaves the new queue in use
        // for this run.
        queue = value
        val settings = owner.settings
        try {
            settings.store.putValue(
                PNSettingsKey.TRACKED_EVENT_QUEUE.key,
                settings.json.encodeToString(value.toTypedArray()),
            )
        } catch (e: Exception) {
            // A failed write is only logged, and that queue is then not read back after a restart.
            LoggerHolder.logger.warn("Unable to cache the event queue: $e")
        }
    }
}
