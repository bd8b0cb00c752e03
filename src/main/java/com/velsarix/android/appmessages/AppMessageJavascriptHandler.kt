/*
 * Routes messages from an app message's web content into the controller. Undecodable messages are
 * reported and logged, and internal resize messages resize the view. Interaction messages drive
 * showing, closing, event tracking and default action handling. Each handler is bound to one view,
 * controller and message, and every tracked event and callback uses that bound message.
 */
package com.velsarix.android.appmessages

import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.callbacks.PNAppMessageViewJavascriptInterfaceCallbacks
import com.velsarix.android.enums.PNAppMessageActionIdentifier
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNAppMessageInteraction
import com.velsarix.android.models.PNAppMessageInteractionType
import com.velsarix.android.models.PNAppMessageInternalResponse
import com.velsarix.android.models.PNTrackedEvent
import com.velsarix.android.models.ResponseSource

internal class AppMessageJavascriptHandler(val view: AppMessageView, val controller: AppMessageController, val appMessage: PNAppMessage) : PNAppMessageViewJavascriptInterfaceCallbacks {
    override fun appMessageViewDidFailToDecodeJavascriptMessage(message: String, error: Throwable) {
        // The raw undecodable text goes to the app along with the bound message before the error
        // is logged.
        controller.sdk.appMessageLifecycleCallbacks?.onPushSDKDidFailToProcessMessage(message, appMessage)
        LoggerHolder.logger.error("[j] Error encountered while attempting to decode a JavascriptInterface message: ${error.message}. $message")
    }

    override fun appMessageViewDidReceiveJavascriptInternalMessage(message: PNAppMessageInternalResponse) {
        val source = message.source

        // Only window resize is acted on; other internal sources are ignored.
        when (source) {
            // Sizes arrive in dp under payload.rect and are truncated to whole dp before
            // conversion, so 120.9 becomes 120. A missing height or width leaves that dimension
            // unchanged.
            ResponseSource.WINDOW_RESIZE -> {
                LoggerHolder.logger.verbose("[${AppMessageView.TAG}] Executing processWindowResizeEvent: $message")

                // It's ok if this doesn't work
                message.getPath<Double>("payload.rect.height")?.let { PNHelpers.dpToPx(it.toInt()).toInt().let { heightPx -> view.resizeIfChanged(view.width, heightPx) } }
                // Applied after the height step, so it pairs the new width with whatever height
                // the view reports by then.
                message.getPath<Double>("payload.rect.width")?.let { PNHelpers.dpToPx(it.toInt()).toInt().let { widthPx -> view.resizeIfChanged(widthPx, view.height) } }
            }
            else -> {}
        }
    }

    override fun appMessageViewDidReceiveJavascriptMessage(message: PNAppMessageInteraction) {
        LoggerHolder.logger.verbose("${message.data}")

        // With no current view, every interaction, page load included, is dropped after a critical
        // log.
        if(controller.appMessageView == null) {
            LoggerHolder.logger.critical("[j] No current app message listeners")
            return
        }

        when(message.id) {
            PNAppMessageActionIdentifier.PAGE_LOAD_COMPLETED -> {
                val appMessageView = controller.appMessageView

                if (appMessageView == null) {
                    LoggerHolder.logger.warn("[j] PageLoadCompleted event received with no active PNAppMessageView. ${message.data}")

                    return
                }

                // A completed page load is the trigger to try showing the view.
                appMessageView.tryShow()
            }
            PNAppMessageActionIdentifier.IAM_SECONDARY,
            PNAppMessageActionIdentifier.IAM_PRIMARY -> {
                // Primary and secondary actions close the message before tracking. A CLOSE-typed
                // action is tracked as a close, and only if the config enables close events; any
                // other type is tracked as a click.
                controller.closeMessage(false)

                if(message.type != PNAppMessageInteractionType.CLOSE) {
                    controller.eventTracker.enqueueEvent(
                        PNTrackedEvent.create(controller.subscriberId, PNTrackedEventAction.IAM_CLICK).also { event -> event.applyAppMessageData(appMessage) })
                } else {
                    // With no stored config, no close event is tracked.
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
                }

                // call the app message callback for handling
                if (controller.sdk.appMessageLifecycleCallbacks?.onPushSDKDidReceiveAppMessageInteraction(message, appMessage) != true) {
                    // Reached when there is no lifecycle callback or it returns false or null. A
                    // true result means the app handled the action, so default handling is
                    // skipped.
                    controller.handleInteraction(message)
                }
            }
            // Unlike onDismiss, this closes without first checking displayedView. The callback's
            // return value is ignored, so no default handling follows.
            PNAppMessageActionIdentifier.IAM_CLOSE -> {
                controller.closeMessage(false)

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

                controller.sdk.appMessageLifecycleCallbacks?.onPushSDKDidReceiveAppMessageInteraction(message, appMessage)
            }
            // The message stays open and nothing is tracked; the interaction is only forwarded and
            // logged.
            PNAppMessageActionIdentifier.NONE -> {
                controller.sdk.appMessageLifecycleCallbacks?.onPushSDKDidReceiveAppMessageInteraction(message, appMessage)

                LoggerHolder.logger.verbose("[j] External message received: ${message.data}")
            }
        }
    }

    /**
     * Always returns the bound message, which is non-null even though the signature allows null.
     */
    override fun currentAppMessage(): PNAppMessage? {
        return appMessage
    }

}
