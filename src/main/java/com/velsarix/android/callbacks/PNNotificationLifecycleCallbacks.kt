/*
 * Hooks for received remote notifications and for notification destinations. Both have defaults,
 * so implementers override only what they need.
 */
package com.velsarix.android.callbacks

import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNNotificationInteraction

public interface PNNotificationLifecycleCallbacks {

     /**
      * By default this returns false for every destination.
      */
     public fun onPushSDKDidReceiveNotificationDestination(
        destination: String,
        interaction: PNNotificationInteraction
    ): Boolean = false

     public fun onPushSDKDidReceiveRemoteNotification(notification: PNNotification) { }
}
