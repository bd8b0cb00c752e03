package com.velsarix.android.enums

/**
 * rawValue is not stored or read; lookups go through from(), and DISMISSED carries no code.
 */
enum class PNPermissionResponse(rawValue: Int? = null) {
    GRANTED(0),
    DENIED(-1),
    DISMISSED;

    companion object {
        /**
         * Use this method to get `PNPermissionResponse` from the `rawValue`
         * provided from the native android `Activity.onRequestPermissionsResult()` callback.
         *
         * @param value the permission grant result, or `null` when none was given
         */
        fun from(value: Int?): PNPermissionResponse {

            // 0 and -1 match Android's PERMISSION_GRANTED and PERMISSION_DENIED; null or any other
            // value is treated as the prompt being dismissed.
            return when (value) {
                0 -> GRANTED
                -1 -> DENIED
                else -> DISMISSED
            }

        }
    }
}
