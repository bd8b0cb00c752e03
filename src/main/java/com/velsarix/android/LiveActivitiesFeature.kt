package com.velsarix.android

import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.liveactivities.LiveActivityManager

/** Log tag of the live-activities feature. */
internal object LiveActivitiesFeature {
    const val tag = "LiveActivities"
}

/** Tells the backend that the handler [name] can be started by a push. */
internal fun LiveActivityManager.trackPushToStart(name: String) {
    // The handler's name travels in the event data under la_handler.
    eventManager.trackEvent(PNTrackedEventAction.LIVE_ACTIVITY_REGISTER_PUSH_TO_START, hashMapOf("la_handler" to name))
}
