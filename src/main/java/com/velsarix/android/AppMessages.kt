package com.velsarix.android

import com.velsarix.android.models.PNAppMessageInteraction

/**
 * In-app messages: conditions reported here can make a message show.
 */
interface AppMessages {
    /**
     * This reports one condition with its value. Several can go at once through the map form.
     */
    fun trigger(condition: String, value: String)

    fun trigger(conditions: HashMap<String, String>)

    /**
     * Processes an interaction reported by a platform bridge rather than by the message page.
     */
    fun _platformBridgeProcessInteraction(interaction: PNAppMessageInteraction)
}
