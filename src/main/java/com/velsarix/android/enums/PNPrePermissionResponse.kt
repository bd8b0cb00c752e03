/*
 * Serializable pre-permission outcome; kotlinx.serialization reads and writes each constant by its
 * lowercase SerialName.
 */
package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PNPrePermissionResponse {

    @SerialName("accepted")
    ACCEPTED,

    @SerialName("dismissed")
    DISMISSED
}
