package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * App Message Action Ids
 */
@Serializable
enum class PNAppMessageActionIdentifier(val value: String) {

    /**
     * Short string representing an action otherwise executed automatically.
     */
    @SerialName("pageLoadCompleted")
    PAGE_LOAD_COMPLETED("pageLoadCompleted"),

    /**
     * Indicates the user selected the primary action.
     */
    @SerialName("primary")
    IAM_PRIMARY("primary"),

    /**
     * Indicates the user selected the secondary action.
     */
    @SerialName("secondary")
    IAM_SECONDARY("secondary"),

    /**
     * Indicates the user clicked to close the App Message.
     */
    @SerialName("close")
    IAM_CLOSE("close"),

    /**
     * Indicates the user did not interact with the App Message.
     */
    @SerialName("none")
    NONE("none");

    companion object {
        /**
         * Static function to get  PNAppMessageActionIdentifier from its String value
         *
         * @param value: String?
         *
         * @returns PNAppMessageActionIdentifier
         */
        fun fromValue(value: String?): PNAppMessageActionIdentifier {
            // null and any unknown string map to NONE.
            return when (value) {
                // Each match compares against the constant's value, which equals its serial name.
                PAGE_LOAD_COMPLETED.value -> PAGE_LOAD_COMPLETED
                IAM_PRIMARY.value -> IAM_PRIMARY
                IAM_SECONDARY.value -> IAM_SECONDARY
                IAM_CLOSE.value -> IAM_CLOSE
                else -> NONE
            }
        }
    }

}
