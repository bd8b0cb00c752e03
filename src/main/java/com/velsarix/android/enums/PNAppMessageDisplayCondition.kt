package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *  Enum for display options
 */
@Serializable
enum class PNAppMessageDisplayCondition {

    /**
     * The App Message will display and show a secondary call-to-action button if secondary text is available.
     */
    @SerialName("enabled")
    ENABLED,

    /**
     * The App Message will display but will not show a secondary call-to-action button.
     */
    @SerialName("pass")
    PASS,

    /**
     * The App Message will not display.
     */
    @SerialName("disabled")
    DISABLED
}
