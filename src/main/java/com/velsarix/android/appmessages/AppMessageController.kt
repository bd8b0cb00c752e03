package com.velsarix.android.appmessages

import com.velsarix.android.LoggerHolder
import com.velsarix.android.PushSDK
import com.velsarix.android.models.PNAppMessageInteraction

/** PushSDK's name for the app-message controller. */
internal typealias PNAppMessageController = AppMessageController

/**
 * The in-app message controller. Only the members PushSDK and AppMessagesImpl call are here, and
 * it holds no messages yet: message loading, triggers and display are still to be written
 * (in-app messages). Until then a trigger or an interaction shows nothing and is only logged.
 */
internal class AppMessageController(
    val sdk: PushSDK,
    completion: (AppMessageController, Throwable?) -> Unit,
) {
    init {
        completion(this, null)
    }

    fun trigger(conditionName: String, conditionValue: String) {
        LoggerHolder.logger.verbose("[j] No app messages to trigger for $conditionName=$conditionValue")
    }

    fun handleInteraction(interaction: PNAppMessageInteraction) {
        LoggerHolder.logger.verbose("[j] No app message shown for interaction ${interaction.type}")
    }

    fun setSessionActive(active: Boolean) {}

    fun onApplicationBackgrounded() {}
}
