package com.velsarix.android.extensions

import java.util.Locale

/**
 * Locale.ROOT keeps lowercasing stable; under a Turkish locale "I" would become a dotless ı.
 */
internal object StringExtensions {
    /**
     * Trimmed and lowercased, so an id keeps one spelling whichever source produced it.
     */
    fun normalized(s: String): String = s.trim().lowercase(Locale.ROOT)
}
