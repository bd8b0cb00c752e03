/*
 * Waits fifteen seconds, then clears the SDK's active app message if a controller exists.
 */
package com.velsarix.android

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

internal suspend fun delayedAppMessageReset(sdk: PushSDK) {
    // 15 seconds.
    delay(15.seconds)

    // Clear message
    sdk.appMessageController?.updateActiveMessage(null);
}
