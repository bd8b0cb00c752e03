package com.velsarix.android.appmessages

/** What the message's container reports: a drag that took the message off screen closes it. */
internal class ContainerCallbacks(private val view: AppMessageView) {
    /**
     * Reported like a user dismissal through the view's display callback; nothing happens when
     * none is set.
     */
    fun onDragDismissed() {
        view.displayCallback?.onDismiss(view)
    }
}
