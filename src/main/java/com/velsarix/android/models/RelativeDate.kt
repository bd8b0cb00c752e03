/*
 * Serializable relative date: an interval in seconds with an optional display metric, which
 * toSimpleObject flattens into a string-keyed map.
 */
package com.velsarix.android.models

import com.velsarix.android.enums.RelativeDateDisplayMetric
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RelativeDate(
    @SerialName("interval_seconds")
    val intervalSeconds: Double,
    @SerialName("display_metric")
    val displayMetric: RelativeDateDisplayMetric? = null
) {
    /**
     * A null metric still yields a "displayMetric" key mapped to null; otherwise the enum name is
     * uppercased with Locale.ROOT, so device language cannot change it.
     */
    fun toSimpleObject(): Map<String, *> {
        return hashMapOf(
                "intervalSeconds" to intervalSeconds,
                "displayMetric" to displayMetric?.name?.uppercase(Locale.ROOT)
        )
    }
}
