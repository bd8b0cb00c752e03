/*
 * Keeps the resumed activity as the current one, weakly held, and clears it only when that same
 * activity is destroyed. Each lifecycle callback fans out to the companion's shared maps: on
 * resume, pending callbacks get the activity, then the availability listeners. Start, pause and
 * stop reach only the listeners. Orientation is read from the application configuration at
 * construction and again on each configuration change, and published through a state flow.
 */
package com.velsarix.android

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import com.velsarix.android.enums.DeviceOrientation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Follows the app's activities: keeps the resumed one as the current activity, hands it to the
 * callbacks waiting for one, tells the registered listeners, and publishes orientation changes.
 */
internal class ActivityLifecycleHandler(private val sdk: PushSDK) :
    Application.ActivityLifecycleCallbacks,
    ComponentCallbacks {

    companion object {
        const val TAG = "ActivityLifecycleHandler"

        /**
         * Volatile, so a value written on one thread is seen by readers on others.
         */
        @Volatile
        var instance: ActivityLifecycleHandler? = null

        fun sharedInstance(): ActivityLifecycleHandler? = instance

        /** Callbacks waiting for the next available activity, by key. */
        val pendingCallbacks: MutableMap<String, ActivityCallbackWrapper> = ConcurrentHashMap()

        /** Listeners of activity availability, by name; a name registered again replaces the old one. */
        val listeners: MutableMap<String, ActivityAvailableCallback> = ConcurrentHashMap()

        /** Controllers that follow the app's lifecycle (the app-message controller), by name. */
        val lifecycleListeners: MutableMap<String, Any> = ConcurrentHashMap()

        /**
         * Keyed by name, so registering twice under one name leaves one listener.
         */
        fun addActivityAvailableListener(name: String, callback: ActivityAvailableCallback) {
            listeners[name] = callback
        }

        /**
         * For example "MainActivity@1a2f3c", using the identity hash, so two instances of one
         * class stay distinct.
         */
        fun describeActivity(activity: Activity): String =
            "${activity.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(activity))}"
    }

    /**
     * Held weakly so the handler does not keep a finished activity alive; it can read null once
     * the activity is collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    val activity: Activity?
        get() = activityRef?.get()

    fun activity(): Activity? = activity

    val currentActivity: Activity?
        get() = activity

    /**
     * Portrait is only the start value; init overwrites it when the configuration reports
     * landscape.
     */
    private val orientationState = MutableStateFlow(DeviceOrientation.PORTRAIT)

    var currentOrientation: DeviceOrientation
        get() = orientationState.value
        set(value) {
            orientationState.value = value
        }

    val orientationFlow: Flow<DeviceOrientation>
        get() = orientationState

    init {
        readOrientation(sdk.applicationContext.resources.configuration)
    }

    /**
     * Any other orientation value, such as undefined, keeps the previous one.
     */
    private fun readOrientation(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ||
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            currentOrientation = DeviceOrientation.from(configuration)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Listeners are iterated over a copy, so one may add or remove listeners while being
        // called.
        listeners.values.toList().forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        LoggerHolder.logger.verbose("[$TAG] Resumed ${describeActivity(activity)}")
        // Stored before the callbacks run, so they see this activity as current.
        activityRef = WeakReference(activity)
        // Entries are not removed here; each wrapper runs its callback only on its first delivery.
        pendingCallbacks.values.toList().forEach { it.deliver(activity) }
        listeners.values.toList().forEach { it.onActivityAvailable(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        listeners.values.toList().forEach { it.onActivityUnavailable(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        listeners.values.toList().forEach { it.onActivityStopped(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // A later activity may already be current; only the destroyed one is cleared.
        if (activityRef?.get() === activity) {
            activityRef = null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        readOrientation(newConfig)
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}
}
