package com.velsarix.android

import com.velsarix.android.LoggerHolder.logger
import com.velsarix.android.liveactivities.ActivityState
import com.velsarix.android.liveactivities.LiveActivityManager
import com.velsarix.android.models.ContentState
import com.velsarix.android.models.PNLiveActivityHandler
import com.velsarix.android.models.PNLiveActivityType

/**
 * LiveActivitiesImpl provides the implementation of the LiveActivities interface.
 */
internal class LiveActivitiesImpl {
    /**
     * Every public entry point is queued through executeWhenConfiguredIfEnabled, so no call
     * touches the controller until the SDK is configured, and calls are skipped when it is not
     * enabled.
     */
    companion object : LiveActivities {
        @JvmStatic
        override fun register(handler: PNLiveActivityHandler) = PushSDK.executeWhenConfiguredIfEnabled {
            registerHandler(handler, it)
        }

        @JvmStatic
        override fun remove(activityId: String) = PushSDK.executeWhenConfiguredIfEnabled {
            removeActivity(activityId, it)
        }

        @JvmStatic
        override fun removeAll() = PushSDK.executeWhenConfiguredIfEnabled {
            removeAllActivities(it)
        }

        @JvmStatic
        override fun start(activityId: String, handler: String, contentState: ContentState) =
            PushSDK.executeWhenConfiguredIfEnabled {
                startActivity(activityId, handler, contentState, it)
            }

        /**
         * [startActivity] starts the Live Activity.  The handler must have been registered
         * with [register] beforehand; its channel id is tracked for the Live Activity.
         * @param activityId - [String] used to identify the unique instance of the Live Activity
         * @param handlerName - [String] a handler name that was previously registered with [register].
         * @param contentState - [ContentState] the initial state of the Live Activity.
         * @param sdk - [PushSDK] the PushSDK instance.
         */
        private fun startActivity(
            activityId: String,
            handlerName: String,
            contentState: ContentState,
            sdk: PushSDK
        ) {
            // Starting is gated on the same settings check used for registration, so an ineligible
            // user never gets activity state stored.
            if (sdk.settings.isEligibleToPrompt()) {
                (sdk.liveActivityController as LiveActivityManager).run {
                    // An unknown handler name stores nothing and only logs an error, so the
                    // handler must be registered first.
                    handlers[handlerName]?.let { handler ->
                        activityStates[activityId] = ActivityState(handlerName, PNHelpers.random.nextInt())
                        updateActivity(activityId, contentState, PNLiveActivityType.START, null)
                        // Registration is tracked with the channel id of the handler looked up
                        // above, not the name passed in.
                        trackRegistration(activityId, handler.channelId)
                    } ?: logger.error("No handler $handlerName registered for activity id: $activityId")
                }
            } else {
                logger.warn("[${LiveActivitiesFeature.tag}] Live Activity unable to start. User is not subscribed to notifications.")
            }
        }

        /**
         * [registerHandler] stores the [PNLiveActivityHandler] under its name and
         * tracks the push to start registration for it.
         */
        private fun registerHandler(
            pph: PNLiveActivityHandler,
            sdk: PushSDK
        ) {
            if (sdk.settings.isEligibleToPrompt()) {
                (sdk.liveActivityController as LiveActivityManager).run {
                    // Registering the same name again replaces the earlier handler, and push to
                    // start is tracked again.
                    handlers[pph.name] = pph
                    trackPushToStart(pph.name)
                }
            } else {
                logger.warn("[${LiveActivitiesFeature.tag}] Unable to register push to start for Live Activity. User is not subscribed to notifications.")
            }
        }

        /**
         * [removeActivity] ends the Live Activity.
         * @param activityId the id of the Live Activity to end
         */
        private fun removeActivity(activityId: String, sdk: PushSDK) {
            (sdk.liveActivityController as LiveActivityManager).endActivity(activityId)
        }

        /**
         * [removeAllActivities] ends all Live Activities.
         */
        private fun removeAllActivities(sdk: PushSDK) {
            (sdk.liveActivityController as LiveActivityManager).apply {
                // The keys are copied first because endActivity may remove entries from
                // activityStates while the loop runs.
                activityStates.keys.toList().forEach { endActivity(it) }
            }
        }
    }
}
