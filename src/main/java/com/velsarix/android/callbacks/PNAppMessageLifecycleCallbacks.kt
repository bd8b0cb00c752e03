/*
 * Hooks for an app message's lifecycle: before it is presented, when the user interacts with it,
 * and when processing fails. Every method has a default, so implementers override only what they
 * need.
 */
package com.velsarix.android.callbacks

import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNAppMessageInteraction

public interface PNAppMessageLifecycleCallbacks {

    public fun onPushSDKWillPresentAppMessage(appMessage: PNAppMessage) { }

     /**
      * By default this returns false; an implementer supplies its own Boolean for each
      * interaction.
      */
     public fun onPushSDKDidReceiveAppMessageInteraction(
        interaction: PNAppMessageInteraction,
        appMessage: PNAppMessage
    ): Boolean = false

    public fun onPushSDKDidFailToProcessMessage(message: String, appMessage: PNAppMessage) { }
}
