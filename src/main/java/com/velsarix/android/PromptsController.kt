package com.velsarix.android

import com.velsarix.android.activities.PNPermissionActivity
import com.velsarix.android.enums.PNPermissionResponse

/** Shows the SDK's permission prompts; created once the first configuration has loaded. */
internal class PromptsController(private val sdk: PushSDK) {
    /**
     * lazy builds one manager per controller on first use, so new tokens and prompts go through
     * the same manager.
     */
    val permissionManager: NotificationPermissionManager by lazy { NotificationPermissionManager(sdk) }

    fun showNativePermissionPrompt(completion: (Boolean?, PNPermissionResponse) -> Unit) {
        permissionManager.requestPermission(completion)
    }
}

internal val PNPermissionActivity.Companion.runningInstances: List<Int>
    get() = activeInstances
