package com.velsarix.android.models

import com.velsarix.android.enums.RelativeDateDisplayMetric
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * At most [n] occurrences within [intervalSeconds]; [metric] is the unit the interval is shown in.
 */
@Serializable
data class FrequencyCapWithOccurrenceLimit(
    val n: Int,
    @SerialName("interval_seconds") val intervalSeconds: Double,
    @SerialName("display_metric") val metric: RelativeDateDisplayMetric? = null,
) {
    /**
     * Keys are camelCase here, unlike the snake_case JSON names. Example: n = 3, intervalSeconds =
     * 86400.0 and no metric give displayMetric null.
     */
    fun toSimpleObject(): Map<String, Any?> = hashMapOf(
        "n" to n,
        "intervalSeconds" to intervalSeconds,
        "displayMetric" to metric?.name?.uppercase(Locale.ROOT),
    )
}
