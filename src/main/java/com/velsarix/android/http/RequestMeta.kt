/*
 * Per-request retry count and the current attempt's start time, replaced through copy.
 */
package com.velsarix.android.http

import java.util.Date

data class RequestMeta(
    val retryCount: Int = 0,
    val startTime: Date? = null
)
