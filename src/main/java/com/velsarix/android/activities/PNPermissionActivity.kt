/*
 * Queues permission requests, each carried by an intent with a PERMISSION_TYPE extra, and asks the
 * system for them one at a time through an activity-result launcher. Intents arrive through
 * onCreate and onNewIntent, and onResume starts draining the queue. currentRequest marks the
 * request in flight. PermissionResultCallback routes each answer into handlePermissionResponse,
 * which logs it, notifies the callback stored in pendingCallbacks under that permission, clears
 * currentRequest and asks for the next one. Once the queue is empty and nothing is in flight, the
 * activity finishes with no transition.
 */
package com.velsarix.android.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PermissionCallbackHolder

internal class PNPermissionActivity : ComponentActivity() {
    /**
     * FIFO queue of intents not yet asked for; removeAt(0) takes the oldest.
     */
    private val pendingIntents = arrayListOf<Intent>()
    /**
     * Tracks the onResume/onPause state, so a request is only launched while the activity is in
     * the foreground.
     */
    private var resumed = false
    private var currentRequest: PermissionRequest? = null

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        PermissionResultCallback(this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Identity hash codes of live instances; the same value is removed in onDestroy.
        activeInstances += this.hashCode()

        val intent = this.intent
        // A restored instance skips this, so the launching intent is not queued a second time
        // after recreation.
        if (savedInstanceState == null && intent != null) {
            pendingIntents += intent
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        val request = this.currentRequest
        if (request != null) {
            this.currentRequest = null
        }

        // Queued intents that were never asked for are only logged as cancelled; no callback is
        // told.
        for (intent in this.pendingIntents) {
            val permission = intent.getStringExtra("PERMISSION_TYPE")
            if (permission != null) {
                LoggerHolder.logger.verbose("[PNPermissionActivity] Permission request cancelled: $permission")
            }
        }

        activeInstances -= this.hashCode()
        pendingIntents.clear()
        permissionLauncher.unregister()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            pendingIntents += intent
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        requestNextPermission()
    }

    private fun requestNextPermission() {
        // Finishing needs both conditions, so the activity stays open while an answer is
        // outstanding even if the queue is empty.
        if (pendingIntents.isEmpty() && currentRequest == null) {
            finish()
            overridePendingTransition(0, 0)
            return
        }

        // Otherwise the queue waits until the next onResume or the next result calls back in here.
        if (resumed && currentRequest == null) {
            val intent = pendingIntents.removeAt(0)
            val permission = intent.getStringExtra("PERMISSION_TYPE")
            if (permission != null) {
                // Saved before launching, so the response handler can compare the rationale state
                // before and after the dialog.
                val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                currentRequest = PermissionRequest(permission, shouldShowRationale)
                LoggerHolder.logger.verbose("[PNPermissionActivity] Requesting permission: $permission")
                permissionLauncher.launch(permission)
            } else {
                // An intent without the extra is dropped and the next one is tried; each such
                // intent adds one level of recursion.
                requestNextPermission()
            }
        }
    }

    internal companion object {
        internal val activeInstances = arrayListOf<Int>()
        /**
         * Keyed by permission name; values are read as PermissionCallbackHolder in
         * handlePermissionResponse.
         */
        internal val pendingCallbacks = linkedMapOf<String, Any>()

        internal fun handlePermissionResponse(activity: PNPermissionActivity, result: Boolean) {
            val request = activity.currentRequest
            if (request == null) {
                LoggerHolder.logger.verbose("[PNPermissionActivity] Received permission response without request")
                return
            }

            val rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, request.permission)
            // Example: an answer after 800 ms, with no rationale at the start or the end, gives
            // silent = true; the same answer after 2500 ms gives false.
            val executionTime = System.currentTimeMillis() - request.requestTimeMillis
            // Silent when answered quickly and no rationale was due before or after the request
            val silent = executionTime <= 2000 && !rationale && !request.shouldShowRationale
            LoggerHolder.logger.verbose("[PNPermissionActivity] Received permission response: " +
                    "{ \"permission\": \"${request.permission}\", \"startRationale\": ${request.shouldShowRationale}, " +
                    "\"endRationale\": $rationale, \"granted\": $result, \"silent\": $silent, \"executionTime\": $executionTime }")

            // A missing entry leaves holder null, so no one is notified; the entry is not removed
            // here and can fire again for a later request.
            val holder = pendingCallbacks[request.permission] as PermissionCallbackHolder?
            holder?.callback?.onResult(result)

            // After each result the next queued intent is requested, and the activity finishes
            // once nothing is left.
            activity.currentRequest = null
            activity.requestNextPermission()
        }
    }
}
