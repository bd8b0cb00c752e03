/*
 * Holds two optional dismiss-gesture flags decoded from snake_case keys and re-exposes them as a
 * camelCase map.
 */
package com.velsarix.android.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PNAppMessageDismissGestures(
    @SerialName("on_slide")
    val onSlide: Boolean? = null,
    @SerialName("on_tap_outside")
    val onTapOutside: Boolean? = null
) {
    /**
     * Unset flags appear as null entries, not missing keys.
     */
    fun toSimpleObject(): Map<String, Any?> = hashMapOf(
        "onSlide" to onSlide,
        "onTapOutside" to onTapOutside
    )
}
