/*
 * Stores optional mobile and tablet message positions and flattens them into a plain map.
 */
package com.velsarix.android.models

import com.velsarix.android.enums.PNAppMessagePosition
import kotlinx.serialization.Serializable

@Serializable
data class PNAppMessagePositionConfig(
    var mobile: PNAppMessagePosition? = null,
    var tablet: PNAppMessagePosition? = null,
) {
    fun toSimpleObject(): Map<String, *> {
        // Both keys always appear; an unset position maps to null, and a set one maps to its
        // upper-cased enum name.
        return hashMapOf<String, Any?>(
            "mobile" to mobile?.name?.uppercase(),
            "tablet" to tablet?.name?.uppercase(),
        )
    }
}
