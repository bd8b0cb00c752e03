/*
 * Serializable holder for one integer stored under the key "version".
 */
package com.velsarix.android.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PNTrackedEventVersion(
    @SerialName("version")
    val version: Int
) {
    companion object {
        /**
         * Always builds version 3; callers cannot choose another value here.
         */
        fun create(): PNTrackedEventVersion {
            return PNTrackedEventVersion(3)
        }
    }
}
