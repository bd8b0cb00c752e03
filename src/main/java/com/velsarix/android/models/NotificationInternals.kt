package com.velsarix.android.models

import kotlinx.serialization.Serializable

/**
 * The text of a notification, decoded from the payload's "pn_notification" string.
 */
@Serializable
internal data class NotificationInternals(
    val title: String? = null,
    val body: String,
)
