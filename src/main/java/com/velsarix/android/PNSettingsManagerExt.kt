package com.velsarix.android

import android.content.Context
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNSubscriberStatus
import com.velsarix.android.models.PNApplicationConfig

/**
 * The names the SDK's callers use for the settings manager's members. Every settings manager
 * reads and writes the same preference file, so each call may make its own.
 */
internal fun PNSettingsManager.Companion.getInstance(context: Context): PNSettingsManager =
    SettingsManagerFactory(context.applicationContext ?: context)

/**
 * getOrCreate, get and getInstance all make the same call.
 */
internal fun PNSettingsManager.Companion.getOrCreate(context: Context): PNSettingsManager = getInstance(context)

internal fun PNSettingsManager.Companion.get(context: Context): PNSettingsManager = getInstance(context)

internal fun PNSettingsManager.getSubscriberStatus(): PNSubscriberStatus = subscriberStatus

internal fun PNSettingsManager.getApplicationConfig(): PNApplicationConfig? = appConfig

internal fun PNSettingsManager.getConfig(): PNApplicationConfig? = appConfig

internal fun PNSettingsManager.getAnonymousId(): String = getOrCreateAnonymousId()

/**
 * The flag is read straight from the preferences and is false when never set. Writes go through
 * setDismissed.
 */
internal var PNSettingsManager.dismissed: Boolean
    get() = store.preferences.getBoolean(PNSettingsKey.IS_DISMISSED.key, false)
    set(value) = setDismissed(value)

/**
 * Values are written under the key's stored name.
 */
internal fun PNSettingsManager.put(key: PNSettingsKey, value: Any?) = store.putValue(key.key, value)

/** A missing key reads as null, or as false when [T] is a non-null Boolean. */
internal inline fun <reified T> PNSettingsManager.get(key: PNSettingsKey): T = store.getValue<T>(key.key)

/** True when the subscriber asked for their data to be deleted. */
internal fun PNSettingsManager.getSubscription(): Boolean = isUserDeletionRequested()

/**
 * Only SUBSCRIBED counts; every other status gives false.
 */
internal fun PNSettingsManager.isSubscribed(): Boolean = subscriberStatus == PNSubscriberStatus.SUBSCRIBED

internal val PNSettingsManager.externalId: String?
    get() = store.getString(PNSettingsKey.EXTERNAL_ID.key)
