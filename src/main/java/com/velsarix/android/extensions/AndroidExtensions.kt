package com.velsarix.android.extensions

import android.content.Context
import com.velsarix.android.R
import java.util.Locale

/**
 * True on devices whose smallest width is 600dp or more (the resource flips in values-sw600dp).
 */
internal val Context.isTablet: Boolean
    get() = resources.getBoolean(R.bool.isTablet)

/**
 * BCP 47 form, such as "en-US".
 */
internal fun Locale.toTag(): String = toLanguageTag()

/**
 * Pixel size of a status-bar icon for each screen density bucket.
 */
internal enum class DensityBucket(val pixels: Int) {
    // Scales from MDPI: 24 at 1x, 36 at 1.5x, 48 at 2x, 72 at 3x, 96 at 4x.
    MDPI(24),
    HDPI(36),
    XHDPI(48),
    XXHDPI(72),
    XXXHDPI(96)
}
