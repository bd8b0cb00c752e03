/*
 * Registers a PNForegroundLifecycleListener on the process lifecycle, posting the registration to
 * the main thread, where androidx lifecycle observers must be added.
 */
package com.velsarix.android

import androidx.lifecycle.ProcessLifecycleOwner

object SdkInitializer {

    // Perform setup tasks
    fun initialize(sdk: PushSDK) {
        PNHelpers.runOnMainThread {
            registerLifecycleObserver(sdk)
        }
    }

    private fun registerLifecycleObserver(sdk: PushSDK) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            PNForegroundLifecycleListener(sdk),
        )
    }
}
