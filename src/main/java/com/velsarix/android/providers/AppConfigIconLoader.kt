/*
 * Delivers an application config to onConfigReady. It reuses the cached config from settings when
 * that config is not stale, and otherwise requests a fresh one tagged with the cached
 * originVersion. After a fresh config arrives, its small icon, if any, is downloaded on a
 * background thread and scaled for screen density, and its saved file path is stored in settings.
 * The config callback fires right after the download starts, without waiting for it. Errors from
 * the request go to onError.
 */
package com.velsarix.android.providers

import android.graphics.Bitmap
import com.velsarix.android.LoggerHolder
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.models.PNApplicationConfig

internal class AppConfigIconLoader(private val provider: AppConfigProvider, private val onError: (Throwable) -> Unit, private val onConfigReady: (PNApplicationConfig?) -> Unit) {

    fun load() {
        // Use cached application config if it is fresh enough
        // if it's not there let's grab a new one
        val cachedConfig = provider.settingsManager.appConfig

        // A null cache and a stale cache both fall through to the request; only the stale case is
        // logged.
        if (cachedConfig != null && !(cachedConfig.isStale)) {
            // dispatch as success
            onConfigReady(cachedConfig)
        } else {
            if (cachedConfig != null && cachedConfig.isStale) {
                LoggerHolder.logger.verbose("Cached Application Config is stale")
            }
            provider.requestConfig(
                    cachedConfig?.originVersion,
                    onSuccess = { downloadSmallIcon(onConfigReady, provider, it) },
                    onFailure = onError)
        }
    }

    companion object {

        private fun downloadSmallIcon(callback: (PNApplicationConfig?) -> Unit, provider: AppConfigProvider, config: PNApplicationConfig) {
            // With no icon URL the config is delivered at once and nothing is downloaded.
            val URL = config.smallIconUrl ?: return callback(config)

            BitmapDownloader.downloadBitmapAsync(provider.context, URL, { notificationIconPath ->
                saveNotificationIconPath(provider, notificationIconPath)
            }, { bitmap: Bitmap -> scaleIcon(provider, bitmap) }) {
                logIconDownloaded(it)
            }

            callback(config)
        }

        private fun logIconDownloaded(bitmap: Bitmap?) {
            bitmap ?: return
            LoggerHolder.logger.verbose("[${AppConfigProvider::class.java}] Notification icon downloaded: $bitmap")
        }

        private fun scaleIcon(provider: AppConfigProvider, bitmap: Bitmap): Bitmap {
            return BitmapScaler.scaleForDensity(provider.context, bitmap)
        }

        private fun saveNotificationIconPath(provider: AppConfigProvider, notificationIconPath: String) {
            LoggerHolder.logger.verbose("[${AppConfigProvider::class.java}] Assigning notification icon path: $notificationIconPath")
            provider.settingsManager.store.putValue(PNSettingsKey.NOTIFICATION_ICON_PATH.key, notificationIconPath)
        }
    }
}
