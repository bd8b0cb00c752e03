package com.velsarix.android.enums

/**
 * Enum for push provider
 */
enum class PNDeviceType {
    /**
     * The three push providers are exclusive; a device has exactly one.
     */
    HUAWEI,
    AMAZON,
    ANDROID
}
