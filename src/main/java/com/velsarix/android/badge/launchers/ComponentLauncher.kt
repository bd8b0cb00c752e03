package com.velsarix.android.badge.launchers

import android.content.Context
import android.content.Intent

/** Launchers that want the badged app named by package and launch activity in the broadcast. */
internal class ComponentLauncher : BroadcastLauncher() {
    override fun getLauncherList(): List<String> =
        listOf("com.sec.android.app.launcher", "com.sec.android.app.twlauncher")

    /**
     * Adds the package name, then the launch activity's class name when the app has a launch
     * intent.
     */
    override fun broadcastIntent(context: Context, intent: Intent) {
        intent.putExtra("badge_count_package_name", context.packageName)
        // An app without a launch intent sends only the package name.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.let {
            intent.putExtra("badge_count_class_name", it.className)
        }
        super.broadcastIntent(context, intent)
    }
}
