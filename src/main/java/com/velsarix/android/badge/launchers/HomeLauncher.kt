/*
 * Lists the stock Android home launcher packages; the broadcast itself is left to
 * BroadcastLauncher.
 */
package com.velsarix.android.badge.launchers

/** The stock Android home launchers. */
internal class HomeLauncher : BroadcastLauncher() {
    override fun getLauncherList(): List<String> =
        listOf("com.android.launcher", "com.android.launcher2", "com.android.launcher3")
}
