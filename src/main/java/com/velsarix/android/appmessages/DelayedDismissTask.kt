/*
 * Waits 500 ms in a coroutine, then dismisses the view through its display callback, if any.
 */
package com.velsarix.android.appmessages

import kotlinx.coroutines.delay

internal class DelayedDismissTask(val view: AppMessageView) {
    suspend operator fun invoke() {
        delay(500L)

        view.displayCallback?.onDismiss(view)
    }
}
