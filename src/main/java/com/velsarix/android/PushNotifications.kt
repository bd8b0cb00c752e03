package com.velsarix.android

import com.velsarix.android.enums.PNPermissionResponse

/**
 * Nullable results probably let implementations return null when the state cannot be known; the
 * shown code gives no reason.
 */
interface PushNotifications {
    /**
     * Returns TRUE when PushSDK is eligible to prompt the user or else FALSE
     */
    val isEligibleToPrompt: Boolean?

    val isSubscribed: Boolean?
    val isPaused: Boolean?
    fun showPermissionPrompt(completion: (granted: Boolean, completionStatus: PNPermissionResponse, error: Throwable?) -> Unit);
    fun pause();
    fun resume();
}
