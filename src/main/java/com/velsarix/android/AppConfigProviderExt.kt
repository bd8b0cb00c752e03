package com.velsarix.android

import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.providers.AppConfigProvider

/**
 * The app configuration, cached while fresh, else fetched from the backend; a fetch that ends
 * without a configuration counts as a failure.
 */
internal fun AppConfigProvider.getApplicationConfig(
    success: (PNApplicationConfig) -> Unit,
    failure: (Throwable) -> Unit,
) {
    // A null configuration goes to failure, so success always receives a configuration.
    fetchConfig(
        { config -> if (config != null) success(config) else failure(IllegalStateException("No application config")) },
        failure,
    )
}

/**
 * This is the same call as getApplicationConfig, with the same outcomes.
 */
internal fun AppConfigProvider.load(
    onSuccess: (PNApplicationConfig) -> Unit,
    onFailure: (Throwable) -> Unit,
) = getApplicationConfig(onSuccess, onFailure)

/** Where the provider keeps the last configuration it loaded. */
internal val AppConfigProvider.configStore: PNSettingsManager
    get() = settingsManager
