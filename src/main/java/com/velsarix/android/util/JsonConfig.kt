package com.velsarix.android.util

import kotlinx.serialization.json.Json

/**
 * One shared configuration, so every read and write of these models uses the same settings.
 */
internal object JsonConfig {
    /**
     * Reads server payloads and stored state: keys the models do not know are skipped, while a
     * missing required field or a value of the wrong type still fails. Defaults are written,
     * because some models are read back by a field that has a default, such as an animation's
     * "enabled".
     */
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
