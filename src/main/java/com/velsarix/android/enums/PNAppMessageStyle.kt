package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * App Message Style
 */
@Serializable
enum class PNAppMessageStyle {

    /**
     * Native Fullscreen
     */
    @SerialName("FULLSCREEN")
    FULLSCREEN,

    /**
     * Native Modal
     */
    @SerialName("MODAL")
    MODAL,

    /**
     * Native Banner
     */
    @SerialName("BANNER")
    BANNER,

    /**
     * Unknown style
     */
    @SerialName("")
    UNKNOWN
}
