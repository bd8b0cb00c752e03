/*
 * Internal contract between an app message view's JavaScript bridge and its owner. It supplies the
 * current message and receives decoded actions, internal responses and decode failures. There are
 * no default bodies, so every method must be implemented.
 */
package com.velsarix.android.callbacks

import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNAppMessageInteraction
import com.velsarix.android.models.PNAppMessageInternalResponse

internal interface PNAppMessageViewJavascriptInterfaceCallbacks {

    /**
     * Nullable, so callers must handle the case where no message is current.
     */
    fun currentAppMessage(): PNAppMessage?

    fun appMessageViewDidReceiveJavascriptInternalMessage(action: PNAppMessageInternalResponse)

    /**
     * Receives both the error text and the Throwable raised while decoding.
     */
    fun appMessageViewDidFailToDecodeJavascriptMessage(error: String, originalMessage: Throwable)

    fun appMessageViewDidReceiveJavascriptMessage(action: PNAppMessageInteraction)
}
