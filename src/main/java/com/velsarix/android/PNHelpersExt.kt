package com.velsarix.android

import android.content.Context
import android.content.pm.PackageManager
import com.velsarix.android.enums.RelativeDateDisplayMetric
import com.velsarix.android.models.FrequencyCapWithOccurrenceLimit
import java.util.UUID

/**
 * Where the SDK's backend lives. The base URL is a setting: the system property
 * `velsarix.backend.url`, else the application's manifest meta-data `com.velsarix.android.backend_url`.
 * With neither set there is no backend and every request fails through the normal error paths.
 */
internal object BackendLocation {
    const val PROPERTY = "velsarix.backend.url"
    const val META_DATA = "com.velsarix.android.backend_url"

    @Volatile
    private var manifestBase: String? = null

    /** Reads the manifest setting once the SDK has its application context. */
    fun configure(context: Context) {
        // Any failure reading the manifest leaves the manifest base unset.
        manifestBase = try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(META_DATA)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The system property wins over the manifest. Trailing slashes are cut, so a base ending in
     * "/" gives no doubled slash, and an empty value counts as unset.
     */
    val base: String?
        get() = (System.getProperty(PROPERTY) ?: manifestBase)?.trimEnd('/')?.takeIf { it.isNotEmpty() }
}

/** The backend address of [resource] for the app [appKey] on [platform], "" when no backend is set. */
internal fun PNHelpers.getSiteLocation(appKey: String, platform: String, resource: String): String {
    val base = BackendLocation.base
    if (base == null) {
        LoggerHolder.logger.error("No backend location is set (${BackendLocation.PROPERTY})")
        // An empty string rather than null lets callers fail through their normal request errors.
        return ""
    }
    // The address has the shape base/platform/appKey/resource.
    return "$base/$platform/$appKey/$resource"
}

/** Where tracked events are posted, for the app key the SDK was started with. */
internal fun PNHelpers.getEventStreamLocation(): String {
    // Before the SDK is started, or without an app id, the key is the empty string.
    val appKey = PushSDK.instanceOrNull?.settings?.get<String?>(com.velsarix.android.enums.PNSettingsKey.APP_ID) ?: ""
    return getSiteLocation(appKey, "android", "events")
}

internal fun PNHelpers.getLocale(context: Context): String = getLocaleTag(context)

internal fun PNHelpers.fetchToken(onCompleted: (String?, Exception?) -> Unit) = requestToken(onCompleted)

internal val PNHelpers.sharedInstance: PNHelpers
    get() = this

internal fun PNHelpers.uuid(): String = UUID.randomUUID().toString()

/** For example "3 per 2 hours": the cap's count and its interval in the cap's display unit. */
internal fun PNHelpers.describeFrequencyCap(cap: FrequencyCapWithOccurrenceLimit): String {
    val (divisor, unit) = when (cap.metric) {
        RelativeDateDisplayMetric.MINUTES -> 60.0 to "minutes"
        RelativeDateDisplayMetric.HOURS -> 3600.0 to "hours"
        RelativeDateDisplayMetric.DAYS -> 86400.0 to "days"
        // A missing metric shows the interval in seconds.
        RelativeDateDisplayMetric.SECONDS, null -> 1.0 to "seconds"
    }
    // For example, 7200 seconds with HOURS gives 2.0, and 5400 seconds gives 1.5.
    val amount = cap.intervalSeconds / divisor
    // Whole amounts drop the ".0", so 2.0 is shown as "2".
    val shown = if (amount == Math.floor(amount)) amount.toLong().toString() else amount.toString()
    return "${cap.n} per $shown $unit"
}
