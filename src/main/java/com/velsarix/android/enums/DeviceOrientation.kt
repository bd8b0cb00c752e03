/*
 * Maps an Android configuration's orientation to two serializable values, written as lowercase
 * "portrait" and "landscape".
 */
package com.velsarix.android.enums

import android.content.res.Configuration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DeviceOrientation {
    @SerialName("portrait")
    PORTRAIT,

    @SerialName("landscape")
    LANDSCAPE;

    companion object {
        /**
         * Creates a [DeviceOrientation] from an Android [Configuration].
         */
        fun from(config: Configuration): DeviceOrientation {
            // Any other orientation, such as ORIENTATION_UNDEFINED or ORIENTATION_SQUARE, throws
            // an Error instead of falling back, so callers need a settled configuration.
            return when (config.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> LANDSCAPE
                Configuration.ORIENTATION_PORTRAIT -> PORTRAIT
                else -> throw Error("Invalid orientation detected")
            }
        }
    }
}
