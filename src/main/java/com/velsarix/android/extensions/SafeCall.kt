package com.velsarix.android.extensions

/**
 * A block that returns null cannot be told apart from one that threw.
 */
internal object SafeCall {
    /**
     * Runs [block] and returns its result, or null when it throws anything (errors included).
     */
    fun <T> call(block: () -> T): T? =
        try {
            block()
        } catch (_: Throwable) {
            null
        }
}
