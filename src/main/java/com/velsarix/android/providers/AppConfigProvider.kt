package com.velsarix.android.providers

import android.content.Context
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.PNSettingsManager
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.util.JsonConfig
import com.velsarix.android.enums.HTTPMethod
import com.velsarix.android.http.RequestBuilder
import com.velsarix.android.http.RequestExecutor
import com.velsarix.android.models.PNApplicationConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.nullable

internal class AppConfigProvider(
    internal val settingsManager: PNSettingsManager,
    private val httpClient: RequestExecutor,
    internal val context: Context
) {
    companion object {

        private fun onConfigResponse(
            provider: AppConfigProvider,
            onConfigReady: (PNApplicationConfig) -> Unit, body: String,
            statusCode: Int, tag: String?
        ) {
            LoggerHolder.logger.verbose("Hydrated PNApplicationConfig from remote")
            // A malformed body throws here, before anything is stored or onConfigReady runs.
            val cfg = JsonConfig.json.decodeFromString(PNApplicationConfig.serializer(), body)
            // The response tag is kept as originVersion so the next request can send it as the
            // eTag.
            cfg.originVersion = tag
            // The config is persisted with the settings manager's json instance, which may differ
            // from JsonConfig.json used to decode it.
            provider.settingsManager.store.putValue(
                PNSettingsKey.APP_CONFIG.key,
                provider.settingsManager.json.encodeToString(
                    PNApplicationConfig.serializer().nullable,
                    cfg
                )
            )
            val appId = cfg.appId
            // The config's appId is also stored under DOMAIN_ID.
            provider.settingsManager.store.putValue(PNSettingsKey.DOMAIN_ID.key, appId)
            onConfigReady(cfg)
        }
    }

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    fun fetchConfig(
        completion: (PNApplicationConfig?) -> Unit,
        failure: (Throwable) -> Unit
    ) {
        // runBlocking returns once launch has queued the work; loading continues on the IO scope,
        // so callbacks arrive on a background thread.
        runBlocking {
            val scope = CoroutineScope(dispatcher)
            scope.launch {
                val loader = AppConfigIconLoader(provider = this@AppConfigProvider, onError = failure, onConfigReady = completion)
                loader.load()
            }
        }
    }

    fun requestConfig(
        eTag: String?,
        onSuccess: (PNApplicationConfig) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        val key = settingsManager.store.getString(PNSettingsKey.APP_ID.key)

        // With no stored app ID, onFailure is called and no request is made.
        if (key == null) {
            onFailure(Error("AppKey is null"))
            return
        }

        val request = RequestBuilder()
            .setMethod(HTTPMethod.GET, null)
            .setUrl(PNHelpers.getSiteLocation(key, "android", "config"))
            .build()

        // statusCode is passed on but not used by onConfigResponse.
        this.httpClient.send(request, onSuccess = { body, statusCode, tag ->
            onConfigResponse(
                this,
                onSuccess,
                body,
                statusCode,
                tag
            )
        }, onFailure = onFailure)
    }
}
