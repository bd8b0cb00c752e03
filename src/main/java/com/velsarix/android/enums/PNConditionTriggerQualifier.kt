package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *  Enum for conditional trigger qualifiers
 *
 */
@Serializable
enum class PNConditionTriggerQualifier {

    /**
     * Greater than
     */
    @SerialName("gt")
    GT,

    /**
     * Greater than or Equals
     */
    @SerialName("gte")
    GTE,

    /**
     * Less than
     */
    @SerialName("lt")
    LT,

    /**
     * Less than or Equals
     */
    @SerialName("lte")
    LTE,

    /**
     * Equals
     */
    @SerialName("eq")
    EQ
}
