/*
 * Places the close button once, after its first layout, when its measured size is known.
 * Fullscreen messages get fixed dp margins, and modal messages straddle the corner. Hidden buttons
 * and other layouts keep their margins.
 */
package com.velsarix.android.appmessages

import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import com.velsarix.android.PNHelpers

internal class CloseButtonLayoutListener(val view: AppMessageView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // only fire once
        view.button.viewTreeObserver.removeOnGlobalLayoutListener(this)

        if (!view.appMessage.closeButtonVisible) {
            return
        }

        // The cast requires the button to sit in a RelativeLayout; otherwise it throws
        // ClassCastException.
        val params = view.button.layoutParams as RelativeLayout.LayoutParams

        if (view.appMessage.isFullscreen) {
            params.topMargin = PNHelpers.dpToPx(32).toInt()
            params.rightMargin = PNHelpers.dpToPx(16).toInt()
        } else if (view.appMessage.isModal) {
            // negative margins of half the button's size center it on the corner
            params.topMargin = -(view.button.height / 2)
            // For example, a 48 px button gets -24 px on both the top and right.
            params.rightMargin = -(view.button.width / 2)
        }

        // Reassigning the params requests a new layout so the margins take effect.
        view.button.layoutParams = params
    }
}
