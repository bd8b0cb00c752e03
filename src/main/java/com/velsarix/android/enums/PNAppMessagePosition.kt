package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Enum for App Message Position
 *
 */
@Serializable
enum class PNAppMessagePosition {

    /**
     * Tile the App Message at the top
     */
    @SerialName("top")
    TOP,

    /**
     * Tile the App Message at the bottom
     */
    @SerialName("bottom")
    BOTTOM,

    /**
     * Tile the App Message at the center
     */
    @SerialName("center")
    CENTER,

    /**
     * Tile the App Message at the fullscreen
     */
    @SerialName("fullscreen")
    FULLSCREEN
}
