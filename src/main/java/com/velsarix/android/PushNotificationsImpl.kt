package com.velsarix.android

import com.velsarix.android.LoggerHolder.logger
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNSubscriberStatus
import com.velsarix.android.enums.PNTrackedEventAction

/**
 * PushNotifications APIs to manage prompting and pause/resume.
 */
public class PushNotificationsImpl: PushNotifications {

    /**
     * Indicates whether the prompt is eligible to be shown.
     * Returns null if no SDK instance is available.
     * Returns false if the SDK is not loaded or not enabled, the user has requested deletion, or the user is currently soft unsubscribed, etc.
     * Returns true otherwise.
     */
    override fun isEligibleToPrompt(): Boolean? {
        // Null means "unknown" here, which is different from false; callers can tell a missing SDK
        // apart from an ineligible user.
        val sdk = PushSDK.instanceOrNull ?: return null
        // Every condition must hold; a missing soft unsubscribe flag reads as false, meaning not
        // paused.
        return (
            sdk.isLoaded &&
            sdk.isEnabled &&
            !sdk.settings.isUserDeletionRequested() &&
            !sdk.settings.isEligibleToPrompt() &&
            sdk.settings.getSubscriberStatus() != PNSubscriberStatus.DENIED &&
            sdk.settings.getSubscriberStatus() != PNSubscriberStatus.DISMISSED &&
            !sdk.settings.store.preferences.getBoolean(
                PNSettingsKey.SOFT_UNSUBSCRIBE_STATUS.key,
                false
            )
        )
    }

    /**
     * Returns the status of the user's soft unsubscribe status.
     * @returns true / false when provided.
     * Returns null if unable to determine.
     */
    override fun isPaused(): Boolean? {
        val sdk = PushSDK.instanceOrNull ?: return null
        // The flag defaults to false, so a user who never paused reads as not paused rather than
        // null.
        return sdk.settings?.store?.preferences?.getBoolean(
                PNSettingsKey.SOFT_UNSUBSCRIBE_STATUS.key,
                false
            )
    }

    /**
     * Indicates whether the user is subscribed to push notifications.
     * Returns null if no SDK instance is available.
     * Returns false if the user is not subscribed to push notifications.
     * Returns true otherwise.
     */
    override fun isSubscribed(): Boolean? {
        val sdk = PushSDK.instanceOrNull ?: return null
        // The result comes straight from the settings check used to gate pause, resume and Live
        // Activities.
        return sdk.settings?.isEligibleToPrompt()
    }

    /**
     * Mark the user as soft unsubscribed.
     * If the user is already unsubscribed, this method will have no effect.
     */
    override fun pause() {
        // Pause runs only when runIfSubscribed lets it through; otherwise it just logs a warning.
        runIfSubscribed { softUnsubscribe(it) }
    }

    /**
     * Use this API when the user no longer wants to be soft unsubscribed.
     * If the user is already subscribed, this method will have no effect.
     */
    override fun resume() {
        runIfSubscribed { softResubscribe(it) }
    }

    /**
     * Shows native Android permission prompt.
     * @param completion callback invoked on completion.
     */
    override fun showPermissionPrompt(completion: (Any?, Any?, Any?) -> Unit) = PushSDK.executeWhenConfigured {
        PushSDK.showNativeNotificationPermissionPrompt(completion)
    }

    companion object {
        /**
         * [softUnsubscribe] marks your End User as soft unsubscribed and tracks
         * the soft unsubscribe event. If the user is already unsubscribed,
         * this method will have no effect.
         */
        private fun softUnsubscribe(sdk: PushSDK) {
            // Returning early keeps a repeated pause from tracking a second SOFT_UNSUBSCRIBE
            // event.
            if (sdk.settings.store.preferences.getBoolean(
                    PNSettingsKey.SOFT_UNSUBSCRIBE_STATUS.key,
                    false)
            ) {
                logger.info("The user is already in soft unsubscribe status.")
                return
            }
            logger.info("The user's notifications have been paused.")
            // The event is tracked before the flag is stored, so the flag changes only after
            // tracking has been requested.
            sdk.eventManager.trackEvent(PNTrackedEventAction.SOFT_UNSUBSCRIBE, null)
            sdk.settings.store.putValue(
                PNSettingsKey.SOFT_UNSUBSCRIBE_STATUS.key,
                true
            )
        }

        /**
         * [softResubscribe] clears the soft unsubscribe status of your End User and
         * tracks the soft resubscribe event. If the user is not soft unsubscribed,
         * this method will have no effect.
         */
        private fun softResubscribe(sdk: PushSDK) {
            // This mirrors softUnsubscribe: resuming a user who is not paused tracks nothing and
            // leaves the flag untouched.
            if (!sdk.settings.store.preferences.getBoolean(
                    PNSettingsKey.SOFT_UNSUBSCRIBE_STATUS.key,
                    false)
            ) {
                logger.info("The user is not in a soft unsubscribe status.")
                return
            }
            logger.info("The user's notifications have been resumed.")
            sdk.eventManager.trackEvent(PNTrackedEventAction.SOFT_RESUBSCRIBE, null)
            sdk.settings.store.putValue(
                PNSettingsKey.SOFT_UNSUBSCRIBE_STATUS.key,
                false
            )
        }

        /**
         * [runIfSubscribed] Checks if the user is subscribed and only runs the action if they are.
         *
         * @param runnable The action to run if the user is subscribed.
         */
        private fun runIfSubscribed(runnable: (sdk: PushSDK) -> Unit) {
            // The check runs inside the configured callback, so it reads settings only after the
            // SDK is ready.
            PushSDK.executeWhenConfigured { sdk ->
                if (!sdk.settings.isEligibleToPrompt()) {
                    logger.warn("User is not currently subscribed and can not use this method.")
                } else {
                    runnable(sdk)
                }
            }
        }
    }
}
