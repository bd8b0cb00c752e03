/*
 * Pairs an optional notification with optional data; both fields fall back to null when missing
 * from the input.
 */
package com.velsarix.android.models

import kotlinx.serialization.Serializable

@Serializable
internal data class PNContentWebhookResponse(
    val notification: PNContentWebhookNotification? = null,
    val data: PNContentWebhookData? = null,
)
