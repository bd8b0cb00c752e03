package com.velsarix.android

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Tells the SDK when the app as a whole comes to the foreground and goes to the background. */
internal class PNForegroundLifecycleListener(private val sdk: PushSDK) : DefaultLifecycleObserver {
    /**
     * The observed owner's start is reported as the app becoming active.
     */
    override fun onStart(owner: LifecycleOwner) {
        sdk.handleApplicationDidBecomeActive()
    }

    /**
     * The observed owner's stop is reported as the app entering the background.
     */
    override fun onStop(owner: LifecycleOwner) {
        sdk.handleApplicationDidEnterBackground()
    }
}
