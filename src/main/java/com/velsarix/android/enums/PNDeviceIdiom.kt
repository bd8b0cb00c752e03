package com.velsarix.android.enums

/**
 * Enum for Device idiom
 */
enum class PNDeviceIdiom {
    /**
     * Only two idioms exist, so every device falls into either phone or tablet.
     */
    PHONE,
    TABLET
}
