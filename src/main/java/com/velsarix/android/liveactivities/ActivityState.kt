package com.velsarix.android.liveactivities

/**
 * Internal tracking state for an active live activity notification.
 *
 * @property handlerId The handler registry key.
 * @property notificationId The Android system notification ID (stable across updates).
 */
internal data class ActivityState(
    val handlerId: String,
    val notificationId: Int
)
