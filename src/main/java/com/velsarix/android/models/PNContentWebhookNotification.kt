/*
 * Holds a serializable notification with a nullable title and a body wrapped in OptionalProperty,
 * which defaults to OptionalPropertyNone.
 */
package com.velsarix.android.models

import com.velsarix.android.wrappers.OptionalProperty
import com.velsarix.android.wrappers.OptionalPropertyNone
import kotlinx.serialization.Serializable

@Serializable
internal data class PNContentWebhookNotification(
    val title: String? = null,
    val body: OptionalProperty<String?> = OptionalPropertyNone
)
