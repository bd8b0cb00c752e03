/*
 * Hooks fired when the push SDK finishes loading and when it exits. Both default to empty bodies.
 */
package com.velsarix.android.callbacks

import com.velsarix.android.enums.PNSubscriberStatus
import com.velsarix.android.models.PNApplicationConfig

interface PNPushSDKLifecycleCallbacks {

    /**
     * Reports the final subscriber status together with a deleted flag.
     */
    fun onPushSDKDidExitWithSubscriberStatus(status: PNSubscriberStatus, deleted: Boolean) { }

    fun onPushSDKDidFinishLoading(configuration: PNApplicationConfig, subscriberStatus: PNSubscriberStatus) { }
}
