package com.velsarix.android.services

import android.app.Activity
import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.velsarix.android.ActivityAvailableCallback
import com.velsarix.android.ActivityLifecycleHandler
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PushSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Detects any manual permission changes made by the user
 * and alters the application accordingly
 */
class PNPermissionPoller(context: Context): Any() {
    /**
     * Set only while the foreground loop should keep running; clearing it ends the loop after its
     * current one-second wait.
     */
    private val polling = AtomicBoolean(false)

    /**
     * Counts started minus stopped activities. The loop starts on the 0 to 1 step and the hourly
     * worker takes over on the 1 to 0 step.
     */
    private val activeActivityCount = AtomicInteger(DEFAULT_STATE)

    /**
     * Lazy so WorkManager is first fetched when an activity starts or stops, not while the poller
     * is being constructed.
     */
    private val workManager = lazy { workManagerFor(context) }

    private val scope = CoroutineScope(Dispatchers.IO + Job())

    private var pollJob: Job? = null

    init {
        // check if permission should be polled based on Activity Lifecycle
        val tracker = ForegroundTracker(this)
        // The listener is registered before the current activity is replayed below, so a later
        // stop of that activity still balances the count.
        ActivityLifecycleHandler.addActivityAvailableListener("PNPermissionPoller", tracker)

        val callback = PushSDK.pnPushSDKPlatformCallback
        val activityAvailableCallback = callback?.platformActivity()
            ?: ActivityLifecycleHandler.sharedInstance()?.let { handler ->
                handler.activity() ?: PushSDK.instanceOrNull?.platformCallbacks?.platformActivity()
            }

        // An activity already showing when the poller is created would not report a start, so it
        // is fed to the tracker to begin foreground polling.
        activityAvailableCallback?.let { activity ->
            tracker.onActivityStarted(activity)
        }
    }

    /**
     * Checks the permission state every second until polling is stopped
     */
    private suspend fun pollLoop() {
        // An earlier loop still in its delay is cancelled on stop, so it cannot resume when the
        // flag is set again here.
        polling.compareAndSet(false, true)

        while (polling.get()) {
            PushSDK.instanceOrNull?.let { sdk ->
                PermissionSync.checkPermissionMismatch(sdk)
            }
            delay(1000)
        }
    }

    private class ForegroundTracker(val poller: PNPermissionPoller): ActivityAvailableCallback {
        override fun onActivityStarted(activity: Activity) {
            if (poller.activeActivityCount.getAndIncrement() == DEFAULT_STATE) {
                LoggerHolder.logger.debug("[e] Starting foreground checker, canceling background worker")
                // The loop runs on the IO scope; its job is cancelled on stop, so it ends then
                // even if polling is set again before its wait is over.
                poller.pollJob = poller.scope.launch { poller.pollLoop() }
                poller.workManager.value.cancelUniqueWork("velsarix_notification_permission_poll")
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (poller.activeActivityCount.decrementAndGet() == DEFAULT_STATE) {
                LoggerHolder.logger.debug("[e] Starting background worker, stopping foreground checker")
                poller.polling.set(false)
                poller.pollJob?.cancel()
                // UPDATE keeps one job under this name across repeated backgrounding. 3600000 ms
                // is a one-hour interval.
                poller.workManager.value.enqueueUniquePeriodicWork(
                    "velsarix_notification_permission_poll",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    PeriodicWorkRequest.Builder(NotificationPermissionWorker::class.java, 3600000, TimeUnit.MILLISECONDS)
                        .setConstraints(Constraints.Builder().build())
                        .build()
                )
            }
        }
    }

    class NotificationPermissionWorker(context: Context, parameters: WorkerParameters): CoroutineWorker(context, parameters) {
        override suspend fun doWork(): Result {
            PushSDK.instanceOrNull?.let { sdk ->
                PermissionSync.checkPermissionMismatch(sdk)
            }

            return Result.success()
        }
    }

    companion object {
        private const val DEFAULT_STATE = 0

        private fun workManagerFor(context: Context) = WorkManager.getInstance(context)
    }
}
