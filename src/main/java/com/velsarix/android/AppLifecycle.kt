package com.velsarix.android

/** Joins the SDK to the app's foreground and background changes once it has started. */
internal object AppLifecycle {
    fun register(sdk: PushSDK) {
        // The registration itself is done by SdkInitializer. This only hands the SDK to it.
        SdkInitializer.initialize(sdk)
    }
}
