package com.velsarix.android

import android.app.Activity
import android.app.Application
import com.velsarix.android.LoggerHolder.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Activity Utils with convenience functions
 */
internal object ActivityUtils {
    /**
     * Runs the provided closure on the current Activity, or adds the closure to the pending callbacks if no current activity is present
     */
    fun runOnCurrentActivity(runner: (Activity) -> Unit) {
        // The SDK-supplied platform activity is preferred over the one tracked by the lifecycle
        // handler.
        val sdkDefinedCurrentActivity = PushSDK.pnPushSDKPlatformCallback?.platformActivity()
        val currentActivity = sdkDefinedCurrentActivity ?: ActivityLifecycleHandler.instance?.let {
            it.activity ?: PushSDK.instanceOrNull?.platformCallbacks?.platformActivity()
        }
        currentActivity?.let {
            return runner(it)
        }

        // The random key lets completionWrapper remove its own entry from pendingCallbacks after
        // it runs.
        val uuid = PNHelpers.generateRandomString()

        logger.verbose("[${ActivityLifecycleHandler.TAG}] Adding onNextAvailableActivity for $runner")
        val completionWrapper: (Activity) -> Unit = {
            logger.verbose("[${ActivityLifecycleHandler.TAG}] Executing onNextAvailableActivity for $runner")
            ActivityLifecycleHandler.pendingCallbacks.remove(uuid)
            runner(it)
        }

        val wrapper = ActivityCallbackWrapper(completionWrapper)
        ActivityLifecycleHandler.pendingCallbacks[uuid] = wrapper

        // SDK-defined activity has priority over any activity we might have captured
        val immediateActivity = PushSDK.pnPushSDKPlatformCallback?.platformActivity() ?: ActivityLifecycleHandler.instance?.let {
            it.activity ?: PushSDK.instanceOrNull?.platformCallbacks?.platformActivity()
        }
        immediateActivity?.let {
            wrapper.deliver(it)
        }
    }

    /**
     * Registers the provided application / activity lifecycle handlers to get the current
     * activity, as well as handle Activity lifecycle events
     */
    fun registerLifecycleCallbacks(sdk: PushSDK) {
        // Registration happens only once; later calls with another sdk keep the first handler.
        if (ActivityLifecycleHandler.instance != null) {
            return
        }

        val handler = ActivityLifecycleHandler(sdk)
        // The instance is set before registration is attempted, so it stays set even when the
        // context is not an Application and no callbacks are registered.
        ActivityLifecycleHandler.instance = handler
        // Hands the handler's orientation changes to the app-message controllers.
        CoroutineScope(Dispatchers.Main).launch { OrientationFlowObserver(handler).observe() }
        // Application context may not be an instance of Application
        val context = (sdk.applicationContext as? Application) ?: sdk.applicationContext.applicationContext
        when (context) {
            is Application -> {
                context.registerActivityLifecycleCallbacks(handler)
                context.registerComponentCallbacks(handler)
            }

            else -> logger.critical("[${ActivityLifecycleHandler.TAG}] Context is not an Application. Cannot register Activity Lifecycle Callbacks. ${sdk.applicationContext}")
        }
    }
}
