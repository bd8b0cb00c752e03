/*
 * Reads and writes SDK state kept in a preference store, and derives prompt eligibility and
 * subscriber status from it. The JSON-valued entries, the app config and the tracked event queue,
 * are decoded with one Json instance that ignores unknown keys. The stored dismissal flag and
 * authorization status integer feed both derived answers.
 */
package com.velsarix.android

import android.content.Context
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNSubscriberStatus
import com.velsarix.android.extensions.StringExtensions
import com.velsarix.android.interfaces.SettingsProvider
import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.models.PNTrackedEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * The settings manager is responsible for providing access to data and state stored in the preference store.
 */
internal class PNSettingsManager(context: Context, override val store: PreferenceStore) : SettingsProvider {
    /**
     * Ignoring unknown keys lets stored JSON that has fields the models lack still decode.
     */
    internal val json = Json {
        configureJson()
    }

    companion object {
        val defaultHelper: SettingsHelper = SettingsHelper()

        private fun JsonBuilder.configureJson() {
            ignoreUnknownKeys = true
        }
    }

    /**
     * A stored true makes isEligibleToPrompt return false and is passed to
     * PNSubscriberStatus.from.
     */
    fun setDismissed(dismissed: Boolean) {
        store.putValue(PNSettingsKey.IS_DISMISSED.key, dismissed)
    }

    /**
     * Returns the provided anonymousId. If no anonymousId has been set, generate a new random anonymousId
     */
    fun getOrCreateAnonymousId(): String {
        val key = PNSettingsKey.ANONYMOUS_ID

        // The id is generated and saved only on the first call; later calls return the stored
        // string unchanged.
        val storedId = store.preferences.getString(key.key, null)
        return if (storedId != null) {
            storedId
        } else {
            val newId = StringExtensions.normalized(PNHelpers.sharedInstance.uuid())
            store.putValue(key.key, newId)
            return newId
        }
    }

    val appConfig: PNApplicationConfig?
        get() {
            val value = store.preferences.getString(PNSettingsKey.APP_CONFIG.key, null)
            if (value === null) {
                return null
            }

            // Malformed config is logged and reported as null, the same as an absent entry.
            try {
                return json.decodeFromString<PNApplicationConfig>(value)
            } catch (error: Exception) {
                error.localizedMessage?.let { LoggerHolder.logger.error(it) }
            }

            return null
        }

    val subscriberStatus: PNSubscriberStatus
        get() {
            val status = store.getInteger(PNSettingsKey.AUTHORIZATION_STATUS.key)
            val dismissed = store.preferences.getBoolean(PNSettingsKey.IS_DISMISSED.key, false)
            return PNSubscriberStatus.from(status, dismissed)
        }

    fun getToken(): String? {
        return store.preferences.getString(PNSettingsKey.TOKEN.key, null)
    }

    fun getTrackedEventQueue(): Array<PNTrackedEvent> {
        val key = PNSettingsKey.TRACKED_EVENT_QUEUE
        val json = store.preferences.getString(key.key, null)
        if (json !== null) {
            json.let {
                return json.let {
                    // An absent entry or a stored JSON null gives an empty array.
                    this.json.decodeFromString<Array<PNTrackedEvent>?>(it) ?: arrayOf()
                }
            }
        }
        return arrayOf()
    }

    /**
     * Returns TRUE when prompt is permitted or else FALSE
     */
    fun isEligibleToPrompt(): Boolean {
        // Checks run in order: dismissed, then authorization status, then token. For example,
        // status 0 with a non-empty token and no dismissal gives true, while status 0 with an
        // empty token gives false.
        if (store.preferences.getBoolean(PNSettingsKey.IS_DISMISSED.key, false)) {
            return false
        }

        val authorizationStatus = store.getInteger(PNSettingsKey.AUTHORIZATION_STATUS.key)

        // Only a user with authorization status 0 can be prompted
        if (authorizationStatus != 0) {
            return false
        }

        // A non-empty subscriber token is required to prompt
        return if (getToken().isNullOrEmpty()) {
            return false
        } else {
            true
        }
    }

    fun isUserDeletionRequested(): Boolean {
        return store.preferences.getBoolean(PNSettingsKey.UDR_STATUS.key, false)
    }
}
