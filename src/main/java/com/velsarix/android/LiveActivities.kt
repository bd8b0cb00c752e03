/*
 * Declares the contract for registering a live-activity handler, starting an activity with content
 * state, and removing one or all activities by id.
 */
package com.velsarix.android

import com.velsarix.android.models.ContentState
import com.velsarix.android.models.PNLiveActivityHandler

interface  LiveActivities {

  abstract fun register(handler: PNLiveActivityHandler)

  abstract fun start(activityId: String, handler: String, contentState: ContentState)

  abstract fun remove(activityId: String)

  abstract fun removeAll()

}
