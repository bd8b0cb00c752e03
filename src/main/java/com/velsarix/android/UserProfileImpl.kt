package com.velsarix.android

import com.velsarix.android.enums.PNExitReason
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNSubscriberStatus
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.PNApplicationConfig
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

internal class UserProfileImpl: UserProfile {

    companion object {
        private fun trackPageView(pageUrl: String?, tags: List<Any?>?) {
            PushSDK.executeWhenConfiguredIfEnabled {
                val properties: HashMap<String, Any?> = hashMapOf("page_url" to pageUrl)
                // Both a null and an empty tag list leave the "tags" key out of the event rather
                // than sending an empty list.
                if (!tags.isNullOrEmpty()) {
                    properties["tags"] = tags
                }
                it.eventManager.trackEvent(PNTrackedEventAction.VIEW_PAGE, properties)
                // The page url also becomes the session's current screen, so a null url is passed
                // through to it as well.
                it.sessionManager.sessionState.setCurrentScreen(pageUrl)
            }
        }

        private fun completeRevertUserDeletion(sdk: PushSDK) {
            val settingsManager = sdk.settings
            // Does nothing unless a deletion request is stored, so calling this twice or without a
            // prior request has no effect.
            if (settingsManager.isUserDeletionRequested()) {
                settingsManager.store.putValue(PNSettingsKey.UDR_STATUS.key, false)
                // Re-enabling depends on prompt eligibility, so a user who earlier denied or
                // dismissed permissions stays disabled after the revert.
                sdk.isEnabled = settingsManager.isEligibleToPrompt()
                val status = settingsManager.getSubscriberStatus()
                sdk.disabledReason = when (status) {
                    PNSubscriberStatus.DENIED -> PNExitReason.PERMISSIONS_DENIED
                    PNSubscriberStatus.DISMISSED -> PNExitReason.PERMISSIONS_DISMISSED
                    else -> null
                }
                // The app config is reloaded only when the SDK came back enabled; success and
                // failure go through the normal initial-load handlers.
                if (sdk.isEnabled) {
                    sdk.applicationConfigProvider.load(
                        { config -> onConfigLoaded(sdk, config) },
                        { error -> onConfigLoadFailed(sdk, error) }
                    )
                }
            }
        }

        private fun onConfigLoadFailed(sdk: PushSDK, error: Throwable) {
            sdk.handleSDKLoadFailureWithError(error)
        }

        private fun onConfigLoaded(sdk: PushSDK, config: PNApplicationConfig) {
            sdk.handleSDKAppConfigInitialLoadCompleted(config)
        }

        private fun handleUserDeletionRequest(sdk: PushSDK) {
            val context = sdk.applicationContext
            // The deletion event is tracked before the stored flag is checked, so a repeated
            // request still records an event even though the exit below runs only once.
            sdk.eventManager.trackEvent(PNTrackedEventAction.USER_DELETION_REQUEST, null)
            val settingsManager = PNSettingsManager.getOrCreate(context)
            if (settingsManager.isUserDeletionRequested()) {
                return
            }
            // The flag is stored before exiting so the disabled state persists, and so later reads
            // of the deleted status return true.
            settingsManager.store.putValue(PNSettingsKey.UDR_STATUS.key, true)
            sdk.isEnabled = false
            sdk.handleExitWithReason(PNExitReason.UDR)
        }

        private fun applyExternalId(externalId: String?, sdk: PushSDK) {
            val currentExternalId =
                sdk.settings.store.getValue<String?>(PNSettingsKey.EXTERNAL_ID.key)
            // Writing and tracking happen only on a change; setting the same id again sends
            // nothing, and setting null twice sends one cleared event.
            if (externalId != currentExternalId) {
                sdk.settings.store.putValue(
                    PNSettingsKey.EXTERNAL_ID.key,
                    externalId
                )
                // The external id is sent as a JSON value, null when it was cleared
                val externalIdElement: JsonElement =
                    if (externalId == null) JsonNull else JsonPrimitive(externalId)
                sdk.eventManager.trackEvent(
                    PNTrackedEventAction.PROFILE,
                    hashMapOf("external_id" to externalIdElement)
                )
            }
        }

        private fun appendProfileValues(key: String, values: List<Any>) {
            PushSDK.executeWhenConfiguredIfEnabled {
                it.eventManager.trackEvent(
                    PNTrackedEventAction.PROFILE_APPEND,
                    hashMapOf(key to values)
                )
            }
        }

        private fun removeProfileValues(key: String, values: List<Any>) {
            PushSDK.executeWhenConfiguredIfEnabled {
                it.eventManager.trackEvent(
                    PNTrackedEventAction.PROFILE_REMOVE,
                    hashMapOf(key to values)
                )
            }
        }

        private fun trackProfileProperty(key: String, value: Any) {
            PushSDK.executeWhenConfiguredIfEnabled {
                it.eventManager.trackEvent(
                    PNTrackedEventAction.PROFILE,
                    hashMapOf(key to value)
                )
            }
        }

        private fun trackProfileProperties(properties: HashMap<String, Any?>) {
            PushSDK.executeWhenConfiguredIfEnabled {
                it.eventManager.trackEvent(PNTrackedEventAction.PROFILE, properties)
            }
        }
    }

    override fun isEligibleToPrompt(): Boolean? {
        return PushSDK.PushNotifications.isEligibleToPrompt()
    }

    override fun isSubscribed(): Boolean? {
        return PushSDK.PushNotifications.isSubscribed()
    }

    override val anonymousId: String?
        get() {
            // Returns null when the SDK has not been created yet instead of creating one.
            val settingsManager = PushSDK.instanceOrNull?.settings
            return settingsManager?.getOrCreateAnonymousId()
        }

    override val externalId: String?
        get() {
            val settingsManager = PushSDK.instanceOrNull?.settings
            return settingsManager?.externalId
        }

    override fun isDeleted(): Boolean? {
        return PushSDK.instanceOrNull?.settings?.isUserDeletionRequested()
    }

    override val subscriberStatus: PNSubscriberStatus?
        get() {
            val settingsManager = PushSDK.instanceOrNull?.settings
            return settingsManager?.getSubscriberStatus()
        }

    override val token: String?
        get() {
            val settingsManager = PushSDK.instanceOrNull?.settings
            return settingsManager?.getToken()
        }

    override fun append(key: String, values: List<Any>) {
        appendProfileValues(key, values)
    }

    override fun remove(key: String, values: List<Any>) {
        removeProfileValues(key, values)
    }

    override fun requestUserDeletion() {
        // Unlike the profile setters, deletion and external id changes wait only for
        // configuration, not for the SDK to be enabled, so they still apply while disabled.
        PushSDK.executeWhenConfigured { sdk -> handleUserDeletionRequest(sdk) }
    }

    override fun revertUserDeletion() {
        PushSDK.executeWhenConfigured { completeRevertUserDeletion(it) }
    }

    override fun setExternalId(externalId: String?) {
        PushSDK.executeWhenConfigured { sdk -> applyExternalId(externalId, sdk) }
    }

    /**
     * The map is forwarded as one profile event, so null values are sent as given.
     */
    override fun set(data: HashMap<String, Any?>) {
        trackProfileProperties(data)
    }

    override fun set(key: String, value: Any) {
        trackProfileProperty(key, value)
    }

    override fun trackActivity(name: String) {
        trackPageView(name, null)
    }

    override fun trackActivity(name: String, tags: List<Any>) {
        trackPageView(name, tags)
    }
}
