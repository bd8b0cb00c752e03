/*
 * Chooses the BadgeLauncher for this device. It lists the activities that handle the home intent,
 * moves the current default home app to the front, and then tests each of those packages against
 * the package lists of the launcher classes. The first class whose list contains a package wins,
 * so the default home app is checked before other home apps. Within one package, classes are tried
 * in list order. When nothing matches, or the app has no launch intent, a new DefaultLauncher is
 * returned.
 */
package com.velsarix.android.badge

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import com.velsarix.android.badge.launchers.BroadcastLauncher
import com.velsarix.android.badge.launchers.ComponentLauncher
import com.velsarix.android.badge.launchers.DefaultLauncher
import com.velsarix.android.badge.launchers.HomeLauncher
import com.velsarix.android.badge.launchers.PackageLauncher
import java.util.Collections

internal abstract class LauncherResolver {
    companion object {
        /**
         * Order matters here, because resolveLauncher tries these classes top to bottom and
         * returns the first match. HomeLauncher is listed but always skipped there.
         */
        val launcherClasses =
            listOf(
                HomeLauncher::class.java,
                ComponentLauncher::class.java,
                PackageLauncher::class.java,
                DefaultLauncher::class.java
            )

        fun resolveLauncher(context: Context): BadgeLauncher {
            val intents: MutableList<ResolveInfo> = mutableListOf()

            // is launcher exist?
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.run {
                // get real launcher
                val packageManager = context.packageManager
                val intent =
                    Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_HOME)
                    }

                val list =
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                            packageManager.queryIntentActivities(
                                intent,
                                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                            )

                        else -> packageManager.queryIntentActivities(intent, 0)
                    }

                val resInfo =
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                            context.packageManager.resolveActivity(
                                intent,
                                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                            )

                        else -> context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    }

                resInfo?.let {
                    // reorder to make default launcher first
                    val defaultLauncherPackageName = it.activityInfo.packageName
                    // This is the index of the last entry from the default home package, or 0 when
                    // none matches, which makes the swap a no-op. For [A, B, C] with C as the
                    // default, position is 2 and the swap gives [C, B, A].
                    val position =
                        (0 until list.size).lastOrNull {
                            list[it].activityInfo.packageName == defaultLauncherPackageName
                        } ?: 0

                    Collections.swap(list, 0, position)
                }

                intents += list
            }

            for (intentListRuInfo in intents) {
                val resolvedPackageName = intentListRuInfo.activityInfo.packageName
                for (launcher in launcherClasses) { // ignore home launcher
                    if (launcher == HomeLauncher::class.java) continue
                    val target =
                        runCatching {
                            // Each class is built by reflection. A class that fails to construct,
                            // or whose instance is not a BroadcastLauncher, yields null and is
                            // skipped.
                            launcher.newInstance() as? BroadcastLauncher? // ignore unresolved launchers
                        }.getOrNull() ?: continue
                    val launcherList = target.getLauncherList()
                    launcherList.forEach { packageName ->
                        if (resolvedPackageName == packageName) return target
                    }
                }
            }

            return DefaultLauncher()
        }
    }
}
