package com.velsarix.android

/**
 * Registered with the permission activity under the permission's name; routes the system's
 * answer back to the manager that asked.
 */
internal class PermissionCallbackHolder(private val manager: NotificationPermissionManager) {
    fun interface Callback {
        fun onResult(granted: Boolean)
    }

    /**
     * By default the answer goes back to the manager given here. It can be replaced or set to
     * null.
     */
    var callback: Callback? = Callback { granted -> manager.dispatchPermissionResult(granted) }
}
