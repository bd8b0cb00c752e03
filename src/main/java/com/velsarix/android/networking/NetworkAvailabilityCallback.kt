/*
 * Tracks the networks a registered request reports as available and mirrors whether any remain
 * into NetworkMonitor.isConnected. It asks NetworkMonitor to schedule a restored notification only
 * when a network appears.
 */
package com.velsarix.android.networking

import android.net.ConnectivityManager
import android.net.Network
import com.velsarix.android.LoggerHolder

internal class NetworkAvailabilityCallback : ConnectivityManager.NetworkCallback() {
    /**
     * Holds one entry per onAvailable call; the connection counts as up while this list is
     * non-empty.
     */
    private val availableNetworks = ArrayList<Network>()

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        availableNetworks.add(network)
        NetworkMonitor.isConnected = availableNetworks.any()
        LoggerHolder.logger.debug("[c] Connection marked available, isConnected: ${NetworkMonitor.isConnected}")
        NetworkMonitor.scheduleRestoredNotification()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        availableNetworks.remove(network)
        NetworkMonitor.isConnected = availableNetworks.any()
        LoggerHolder.logger.debug("[c] One network lost, isConnected: ${NetworkMonitor.isConnected}")
    }
}
