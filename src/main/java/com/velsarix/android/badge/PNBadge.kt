/*
 * Sets the app icon badge count. It resolves a launcher on the first call, caches it, and sends it
 * an update intent carrying the count. Calls are synchronized so resolution and sending never
 * overlap, and any exception is reported and logged rather than thrown.
 */
package com.velsarix.android.badge

import android.content.Context
import android.content.Intent
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PushSDK

object PNBadge {
    private var launcher: BadgeLauncher? = null

    @JvmStatic
    fun setBadge(
        context: Context,
        count: Int,
    ) = synchronized(this) {
         runCatching {
            // If resolution threw on an earlier call, the field is still null and this call tries
            // again. The context of the first successful call fixes the cached launcher.
            if (launcher == null) {
                launcher = LauncherResolver.resolveLauncher(context)
            }

            launcher?.let {
                val intent =
                    Intent("android.intent.action.BADGE_COUNT_UPDATE").apply {
                        putExtra("badge_count", count)
                    }

                LoggerHolder.logger.debug("========== SENDING INTENT ==========")
                it.broadcastIntent(context, intent)
            }
        }
             .onFailure {
                 PushSDK.instanceOrNull?.eventManager?.trackError(it)
                 it.message?.let { LoggerHolder.logger.error(it) }
             }
    }
}
