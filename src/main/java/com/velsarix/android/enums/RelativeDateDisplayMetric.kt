/*
 * Serializable time units from seconds up to days, each written as its lowercase plural name.
 */
package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RelativeDateDisplayMetric {
    @SerialName("seconds")
    SECONDS,

    @SerialName("minutes")
    MINUTES,

    @SerialName("hours")
    HOURS,

    @SerialName("days")
    DAYS
}
