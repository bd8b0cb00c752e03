package com.velsarix.android.models

import kotlinx.serialization.Serializable

/**
 * App-message settings of the app configuration: [scripts] are HTML snippets added to every
 * message page.
 */
@Serializable
data class PNAppMessageConfig(
    val scripts: List<String>? = null,
)
