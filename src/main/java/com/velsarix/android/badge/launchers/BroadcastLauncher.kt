/*
 * A base launcher that delivers a badge intent as explicit broadcasts: it finds every receiver
 * matching the intent and sends each one its own copy. getLauncherList supplies the packages that
 * LauncherResolver matches to select this type. If sending fails, the failure is reported and the
 * whole broadcast is retried once under a second action name.
 */
package com.velsarix.android.badge.launchers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PushSDK
import com.velsarix.android.badge.BadgeLauncher

internal abstract class BroadcastLauncher : BadgeLauncher {
    override fun getLauncherList(): List<String> =
        listOf("fr.neamar.kiss", "com.quaap.launchtime", "com.quaap.launchtime_official")

    /**
     * The private extension compiles to the same JVM signature as the public
     * broadcastIntent(Context, Intent) override, so it needs a distinct JVM name.
     */
    @JvmName("broadcastToReceivers")
    private fun Context.broadcastIntent(intent: Intent) {
        val packageManager = packageManager
        // The receiver query is outside runCatching, so an exception here goes to the caller and
        // does not trigger the retry.
        val allResolvedPackages =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    packageManager.queryBroadcastReceivers(
                        intent,
                        PackageManager.ResolveInfoFlags
                            .of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                    )

                else -> packageManager.queryBroadcastReceivers(intent, 0)
            }

        runCatching {
            for (resolvedPackage in allResolvedPackages) {
                resolvedPackage?.let {
                    // Each send uses a copy, so setting the package leaves the shared intent
                    // unchanged for later iterations and for the retry.
                    sendBroadcast(Intent(intent).setPackage(it.resolvePackageName))
                }
            }
        }.onFailure {
            PushSDK.instanceOrNull?.eventManager?.trackError(it)
            // The retry swaps to the com.velsarix action only from the standard action, so a second
            // failure is logged and recursion stops after one retry.
            if (intent.action == "android.intent.action.BADGE_COUNT_UPDATE") {
                // This mutates the caller's intent. Receivers that got the first action before the
                // failure receive the broadcast again under the new action.
                intent.action = "com.velsarix.android.BADGE_COUNT_UPDATE"
                broadcastIntent(intent)
            } else {
                it.message?.let { LoggerHolder.logger.error(it) }
            }
        }
    }

    override fun broadcastIntent(
        context: Context,
        intent: Intent,
    ) = context.broadcastIntent(intent)
}
