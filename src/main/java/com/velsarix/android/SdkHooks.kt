package com.velsarix.android

import com.velsarix.android.services.PNPermissionPoller

/**
 * What the SDK attaches to the app as soon as its settings and events exist: the backend setting,
 * activity tracking and the notification permission poller.
 */
internal object SdkHooks {
    fun attach(sdk: PushSDK) {
        BackendLocation.configure(sdk.applicationContext)
        ActivityUtils.registerLifecycleCallbacks(sdk)
        // Constructed only for what its constructor sets up; the poller instance is not kept.
        PNPermissionPoller(sdk.applicationContext)
    }
}
