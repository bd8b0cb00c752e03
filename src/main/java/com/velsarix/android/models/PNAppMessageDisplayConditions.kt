/*
 * Pairs a phone and a tablet display condition, both required when decoding, and turns them into a
 * map of uppercased names.
 */
package com.velsarix.android.models

import com.velsarix.android.enums.PNAppMessageDisplayCondition
import kotlinx.serialization.Serializable

@Serializable
data class PNAppMessageDisplayConditions(
    val phone: PNAppMessageDisplayCondition,
    val tablet: PNAppMessageDisplayCondition
) {
    /**
     * Uses each enum constant's Kotlin name, not its serialized form, uppercased.
     */
    fun toSimpleObject(): Map<String, Any?> = hashMapOf(
        "phone" to phone.name.uppercase(),
        "tablet" to tablet.name.uppercase()
    )
}
