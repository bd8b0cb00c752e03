/*
 * Routes app message triggers and interactions from the public API to the sdk's app message
 * controller. Each public method passes its work as a lambda to
 * PushSDK.executeWhenConfiguredIfEnabledWithConfig, which supplies the sdk and application config.
 * A private companion helper then checks config.appMessagesEnabled before calling the controller.
 * When the flag is off, the helper logs an error and does nothing else. When the controller is
 * null, the safe call skips the work without any log.
 */
package com.velsarix.android

import com.velsarix.android.models.PNAppMessageInteraction
import com.velsarix.android.models.PNApplicationConfig

internal class AppMessagesImpl: AppMessages {
    companion object {
        private fun triggerAppMessage(
            conditionName: String,
            conditionValue: String,
            sdk: PushSDK,
            config: PNApplicationConfig
        ) {
            if (config.appMessagesEnabled) {
                sdk.appMessageController?.trigger(conditionName, conditionValue)
            } else {
                LoggerHolder.logger.error("App Messages are not currently enabled for this application")
            }
        }

        private fun triggerAppMessages(
            conditions: HashMap<String, String>,
            sdk: PushSDK,
            config: PNApplicationConfig
        ) {
            if (config.appMessagesEnabled) {
                // The flag is checked once for the whole map, so either every condition is
                // forwarded in the map's iteration order or none is. When enabled, an empty map
                // forwards nothing and logs nothing.
                conditions.forEach { (conditionName, conditionValue) ->
                    sdk.appMessageController?.trigger(conditionName, conditionValue)
                }
            } else {
                LoggerHolder.logger.error("App Messages are not currently enabled for this application")
            }
        }

        private fun processInteraction(
            interaction: PNAppMessageInteraction,
            sdk: PushSDK,
            config: PNApplicationConfig
        ) {
            if (config.appMessagesEnabled) {
                sdk.appMessageController?.handleInteraction(interaction)
            } else {
                LoggerHolder.logger.error("App Messages are not currently enabled for this application")
            }
        }
    }

    /**
     * This is the platform bridge entry point. Once the config check passes, the interaction goes
     * to handleInteraction unchanged.
     */
    override fun _platformBridgeProcessInteraction(interaction: PNAppMessageInteraction) {
        PushSDK.executeWhenConfiguredIfEnabledWithConfig { sdk, config ->
            processInteraction(interaction, sdk, config)
        }
    }

    override fun trigger(conditions: HashMap<String, String>) {
        PushSDK.executeWhenConfiguredIfEnabledWithConfig { sdk, config ->
            triggerAppMessages(conditions, sdk, config)
        }
    }

    override fun trigger(condition: String, value: String) {
        PushSDK.executeWhenConfiguredIfEnabledWithConfig { sdk, config ->
            triggerAppMessage(condition, value, sdk, config)
        }
    }
}
