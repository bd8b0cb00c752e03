/*
 * Applies one orientation change: records it on the owning ActivityLifecycleHandler, forwards it
 * to each registered listener, and logs the change with the current activity when one can be
 * found.
 */
package com.velsarix.android

import com.velsarix.android.LoggerHolder.logger
import com.velsarix.android.appmessages.AppMessageController
import com.velsarix.android.enums.DeviceOrientation

internal class OrientationChangeHandler(private val owner: ActivityLifecycleHandler) {
    fun handle(orientation: DeviceOrientation) {
        logger.verbose("[${ActivityLifecycleHandler.TAG}] publishing received event for orientation change: $orientation")
        owner.currentOrientation = orientation
        // Every value in lifecycleListeners must be an AppMessageController, since the cast throws
        // otherwise; currentOrientation is already updated when listeners are called.
        ActivityLifecycleHandler.lifecycleListeners.entries
            .forEach { entry -> (entry.value as AppMessageController).onOrientationChanged(orientation) }

        val activity = owner.activity
            ?: PushSDK.instanceOrNull?.platformCallbacks?.platformActivity()
        if (activity != null) {
            logger.verbose(
                "[${ActivityLifecycleHandler.TAG}] " +
                    "Orientation changed: ${owner.currentOrientation.name} on " +
                    "${ActivityLifecycleHandler.describeActivity(activity)}"
            )
        }
    }
}
