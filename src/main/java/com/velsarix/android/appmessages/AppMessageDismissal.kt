/*
 * Closes the displayed message when the view is dismissed. A close event is tracked only if the
 * config enables it, and a close interaction is reported to the app's lifecycle callbacks. Both
 * happen only when no closing view is set after the close.
 */
package com.velsarix.android.appmessages

import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.PNAppMessageInteraction
import com.velsarix.android.models.PNTrackedEvent

internal interface AppMessageDismissal {
    fun onDismiss(view: AppMessageView) {
        // The cast smart-casts this to reach controller and appMessage. An implementer that is not
        // a DisplayCallback throws ClassCastException here.
        this as DisplayCallback

        if (controller.displayedView != null) {
            controller.closeMessage((controller.closingView != null))

            // This is read after closeMessage has run, so the close event and the callback depend
            // on the closing state at that point.
            if (controller.closingView == null) {
                controller.sdk.applicationConfigProvider.store.getConfig()?.let {
                    if(it.sdkIamCloseEventEnabled) {
                        controller.eventTracker.enqueueEvent(
                            PNTrackedEvent.create(
                                controller.subscriberId,
                                PNTrackedEventAction.IAM_CLOSE
                            ).also { event -> event.applyAppMessageData(appMessage, isInteraction = false) }
                        )
                    }
                }

                controller.sdk.appMessageLifecycleCallbacks?.onPushSDKDidReceiveAppMessageInteraction(PNAppMessageInteraction.createForCloseInteraction(appMessage), appMessage)
            }
        }
    }
}
