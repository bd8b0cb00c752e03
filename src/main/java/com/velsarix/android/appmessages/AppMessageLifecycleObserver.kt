/*
 * Links an app message view to activity availability. Losing the activity dismisses the view
 * through its display callback. A newly available activity re-displays a loaded view that is not
 * already showing.
 */
package com.velsarix.android.appmessages

import android.app.Activity
import com.velsarix.android.ActivityAvailableCallback
import com.velsarix.android.LoggerHolder

internal class AppMessageLifecycleObserver(val view: AppMessageView) : ActivityAvailableCallback {
    override fun onActivityUnavailable(activity: Activity) {
        view.displayCallback?.onDismiss(view)
    }

    override fun onActivityAvailable(activity: Activity) {
        if (view.loaded && !view.displaying) {
            LoggerHolder.logger.verbose("[${AppMessageView.TAG}] lifecycle available")

            view.displayForOrientation(activity)
        }
    }
}
