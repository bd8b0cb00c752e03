/*
 * Pairs a completion callback with a 20-second timeout, a maxRetries of 4, an attempt counter, a
 * start time and an optional tag.
 */
package com.velsarix.android

import java.util.Date
import kotlin.time.Duration.Companion.seconds

internal class TimeoutTracker(val completion: Runnable) {
    val timeout = 20.seconds
    val maxRetries = 4
    var attempts = 0
    var startedAt = Date()
    var tag: String? = null
}
