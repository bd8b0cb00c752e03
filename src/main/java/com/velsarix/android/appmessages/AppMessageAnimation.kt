package com.velsarix.android.appmessages

import android.view.View

/** Moves a message's view on and off screen; [onEnd] runs when the move is over. */
interface AppMessageAnimation {
    /**
     * onEnd may be null when the caller needs no notice of the end.
     */
    fun animateEnter(view: View, onEnd: (() -> Unit)?)

    fun animateExit(view: View, onEnd: (() -> Unit)?)
}
