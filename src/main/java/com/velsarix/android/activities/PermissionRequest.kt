/*
 * Holds one in-flight permission request: its name, whether a rationale was due when it was asked,
 * and the creation time, which the activity uses to measure how long the answer took.
 */
package com.velsarix.android.activities

internal class PermissionRequest(
    internal val permission: String,
    internal val shouldShowRationale: Boolean,
) {
    internal val requestTimeMillis = System.currentTimeMillis()

    /**
     * requestTimeMillis is not compared, so requests made at different times for the same
     * permission and rationale are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PermissionRequest) return false

        if (permission != other.permission) return false
        if (shouldShowRationale != other.shouldShowRationale) return false

        return true
    }

    override fun hashCode(): Int {
        var result = permission.hashCode()
        result = 31 * result + shouldShowRationale.hashCode()
        return result
    }

    override fun toString(): String {
        return "Request(permission=$permission, shouldShowRational=$shouldShowRationale)"
    }
}
