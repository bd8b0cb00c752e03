package com.velsarix.android.models

import com.velsarix.android.wrappers.OptionalProperty
import com.velsarix.android.wrappers.OptionalPropertyNone
import kotlinx.serialization.Serializable

/**
 * Unset fields default to OptionalPropertyNone, keeping an absent image or actions distinct from
 * an explicit null.
 */
@Serializable
data class PNContentWebhookData(
    val image: OptionalProperty<String?> = OptionalPropertyNone,
    val actions: OptionalProperty<List<PNNotificationAction>?> = OptionalPropertyNone
) {
    // Serialized, but not part of equals, hashCode, toString or copy
    val impressionType: String = "dynamic"
}
