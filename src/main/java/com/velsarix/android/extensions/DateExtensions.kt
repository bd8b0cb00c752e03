package com.velsarix.android.extensions

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Example: dates 90 seconds apart in MINUTES give 1; swapping the dates gives -1.
 */
internal object DateExtensions {
    /**
     * Time from [then] to [now] in [unit], truncated toward zero; negative when [then] is later.
     */
    fun elapsed(now: Date, unit: TimeUnit, then: Date): Long =
        unit.convert(now.time - then.time, TimeUnit.MILLISECONDS)
}

/**
 * Two decimals with a dot, whatever the device locale: 1.5 gives "1.50".
 */
internal fun Double.toDisplayString(): String = String.format(Locale.ROOT, "%.2f", this)
