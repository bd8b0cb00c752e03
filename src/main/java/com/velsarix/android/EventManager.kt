package com.velsarix.android

import com.velsarix.android.models.PNTrackedEvent

/** The SDK's event manager is the event tracker under the name PushSDK gives it. */
internal typealias EventManager = EventTracker

/**
 * enqueue and track are the same call: both go to enqueueEvent.
 */
internal fun EventTracker.enqueue(event: PNTrackedEvent) = enqueueEvent(event)

internal fun EventTracker.track(event: PNTrackedEvent) = enqueueEvent(event)

internal fun EventTracker.flush() = flushQueue()


