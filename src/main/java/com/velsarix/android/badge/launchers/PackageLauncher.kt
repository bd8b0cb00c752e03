package com.velsarix.android.badge.launchers

import android.content.Context
import android.content.Intent

/** Launchers that want the badged app named by package in the broadcast. */
internal class PackageLauncher : BroadcastLauncher() {
    override fun getLauncherList(): List<String> =
        listOf("com.lge.launcher", "com.lge.launcher2", "com.htc.launcher")

    override fun broadcastIntent(context: Context, intent: Intent) {
        // Extras must be set before super.broadcastIntent, which receives this same intent.
        intent.putExtra("badge_count_package_name", context.packageName)
        super.broadcastIntent(context, intent)
    }
}
