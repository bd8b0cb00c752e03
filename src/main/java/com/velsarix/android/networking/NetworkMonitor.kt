/*
 * Keeps a process-wide connectivity flag and tells the subscribers held by the debouncer when the
 * connection comes back. registerNetworkCallback seeds the flag from the legacy active-network
 * check, then hands later updates to NetworkAvailabilityCallback, which writes isConnected and
 * calls scheduleRestoredNotification. Each scheduled notification runs on the main thread after
 * 500 ms. It is dropped if another notification went out within the last 5 seconds.
 */
package com.velsarix.android.networking

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.velsarix.android.LoggerHolder
import java.util.Date

internal object NetworkMonitor {
    /**
     * Volatile because network callbacks and the delayed main-thread runnable read and write it
     * from different threads; it starts true until the first check runs.
     */
    @Volatile
    var isConnected = true

    val debouncer = DebouncedNotifier()

    fun checkLegacyStatus(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        isConnected = connectivityManager.activeNetworkInfo?.isConnected ?: false
        LoggerHolder.logger.debug("[c] Connection status legacy, isConnected: $isConnected")
        scheduleRestoredNotification()
    }

    fun registerNetworkCallback(context: Context) {
        checkLegacyStatus(context)
        val sdkInt = Build.VERSION.SDK_INT

        val builder = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // The foreground capability is only added from API 28 (P) on; older requests omit it.
        if (sdkInt >= Build.VERSION_CODES.P) {
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
        }

        val networkRequest = builder.build()

        val networkCallback = NetworkAvailabilityCallback()
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    fun scheduleRestoredNotification() {
        if (isConnected) {
            Handler(Looper.getMainLooper()).postDelayed(
                Runnable { notifySubscribers() },
                500L
            )
        }
    }

    fun notifySubscribers() {
        // Skip if subscribers were already notified within the last 5 seconds
        if (Date().time - debouncer.lastNotified < 5000L) {
            LoggerHolder.logger.debug("[a] Debouncing - connection restored event sent less than 5000 millis")
            return
        }

        LoggerHolder.logger.debug("[a] Notifying subscribers in progress")
        // Stamped before the listeners run, so a send at t=1000 blocks a call at t=5999, and a
        // call at t=6000 notifies again.
        debouncer.lastNotified = Date().time

        for (listener in debouncer.subscribers) {
            listener.onConnectionRestored()
        }

        LoggerHolder.logger.debug("[a] Notifying subscribers finished")
    }
}
