package com.velsarix.android.models

import com.velsarix.android.enums.PNECommItemType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The kind of items the app sells. The raw value is kept so an unknown kind can be reported.
 */
@Serializable
data class PNECommConfig(
    @SerialName("item_type") val itemTypeRawValue: String,
) {
    /**
     * Matched by name ignoring case ("product" gives PRODUCT); anything else is UNKNOWN.
     */
    val itemType: PNECommItemType
        get() = PNECommItemType.entries.firstOrNull {
            it != PNECommItemType.UNKNOWN && it.name.equals(itemTypeRawValue, ignoreCase = true)
        } ?: PNECommItemType.UNKNOWN

    /**
     * Gives the raw value rather than [itemType], so a kind this SDK does not know still reaches
     * the app as sent.
     */
    fun toSimpleObject(): Map<String, Any?> = hashMapOf("itemType" to itemTypeRawValue)
}
