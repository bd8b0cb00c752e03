/*
 * Compares the notification permission the system reports with the value stored under the
 * authorization-status key, and brings the subscriber state in line when they differ. The poller
 * calls checkPermissionMismatch every second in the foreground and from its hourly background
 * worker. A mismatch goes to syncSubscriptionStatus, which picks an event, requests a token and
 * finishes in handleTokenCallback. Only that callback writes the cached status, so a change stays
 * a mismatch until a token request returns.
 */
package com.velsarix.android.services

import com.velsarix.android.track
import com.velsarix.android.getSubscriberStatus
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.PushSDK
import com.velsarix.android.enums.PNExitReason
import com.velsarix.android.enums.PNPermissionResponse
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNSubscriberStatus
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.PNTrackedEvent

/**
 * Manages syncing the state of the SDK to match
 * manual detected changes by the user of these events
 */
object PermissionSync {
    /**
     * Picks the [PNTrackedEvent] to send based on the subscriber status and the system permission
     */
    private fun syncSubscriptionStatus(sdk: PushSDK) {
        val (context, permission) = sdk.applicationContext to permissionStatusFor(sdk)

        // Subscribed with the permission now denied gives MANUAL_UNSUBSCRIBED and DENIED.
        // Subscribed and granted needs no action. Not subscribed but granted gives TOKEN_RECEIVED.
        // Every other pairing gives a null pair.
        val (event, subscriberStatus) = when(sdk.settings.getSubscriberStatus()) {
            PNSubscriberStatus.SUBSCRIBED -> when (permission) {
                PackageManager.PERMISSION_DENIED -> {
                    PNTrackedEvent.create(context, PNTrackedEventAction.MANUAL_UNSUBSCRIBED) to PNSubscriberStatus.DENIED
                }
                PackageManager.PERMISSION_GRANTED -> null to null
                else -> {
                    PNTrackedEvent.create(context, PNTrackedEventAction.UNSUBSCRIBED) to PNSubscriberStatus.NOT_DETERMINED
                }
            }
            else -> when (permission) {
                PackageManager.PERMISSION_GRANTED -> {
                    PNTrackedEvent.create(context, PNTrackedEventAction.TOKEN_RECEIVED) to PNSubscriberStatus.SUBSCRIBED
                }
                else -> null to null
            }
        }

        // Nothing happens unless both halves are set. The token arrives asynchronously and is
        // handled in handleTokenCallback.
        subscriberStatus?.let { safeSubscriberStatus ->
            event?.let { event ->
                PNHelpers.requestToken { token, error ->
                    handleTokenCallback(sdk, permission, event, token, error)
                }
            }
        }
    }

    private fun permissionStatusFor(sdk: PushSDK) = when {
        // A pending user deletion reports -1, the same value as PERMISSION_DENIED, so it syncs
        // like a revoked permission.
        sdk.settings.isUserDeletionRequested() -> -1
        // Below Android 13 there is no runtime notification permission, so it counts as granted.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            ContextCompat.checkSelfPermission(sdk.applicationContext, Manifest.permission.POST_NOTIFICATIONS)
        }
        else -> PackageManager.PERMISSION_GRANTED
    }

    /**
     * Check if permissions have changed, and sync the SDK/device state
     * if so
     */
    fun checkPermissionMismatch(sdk: PushSDK) {
        val permission = permissionStatusFor(sdk)

        val cachedAuthorizationStatus = sdk.settings.store.getInteger(PNSettingsKey.AUTHORIZATION_STATUS.key)

        // Example: the cache holds 0 (granted), and after the user revokes on Android 13 the
        // system returns -1. The two differ, so a sync runs.
        if (cachedAuthorizationStatus == null || permission != cachedAuthorizationStatus) {
            val permissionString = when (permission) {
                PackageManager.PERMISSION_GRANTED -> "granted"
                PackageManager.PERMISSION_DENIED -> "denied"
                else -> "default"
            }
            val cachedPermissionString = when (cachedAuthorizationStatus) {
                PackageManager.PERMISSION_GRANTED -> "granted"
                PackageManager.PERMISSION_DENIED -> "denied"
                else -> "default"
            }

            // nothing cached yet and the system reports "denied": not treated as a change
            if (permission != -1 || cachedAuthorizationStatus != null) {
                LoggerHolder.logger.debug("[g] Found permissions mismatch. system: $permissionString != cached: $cachedPermissionString")

                syncSubscriptionStatus(sdk)
            }
        }
    }


    /**
     * An error is only logged, and the remaining steps still run. Writing permission as the cached
     * status makes the next checkPermissionMismatch call find no difference.
     */
    internal fun handleTokenCallback(sdk: PushSDK, permission: Int, event: PNTrackedEvent, token: String?, error: Throwable?) {
        if (error != null) {
            LoggerHolder.logger.warn("[g] ${error.localizedMessage}")
        }
        if (token != null) {
            sdk.settings.store.putValue(PNSettingsKey.TOKEN.key, token)
        }

        val currentStatus = sdk.settings.store.getInteger(PNSettingsKey.AUTHORIZATION_STATUS.key)

        // The comparison runs before the new value is stored below, so the listener hears only of
        // a real change.
        if (currentStatus == null || currentStatus != permission) {
            sdk.permissionLifecycleCallbacks?.onPushSDKDidReceivePermissionStatusChange(PNPermissionResponse.from(permission))
        }

        sdk.settings.setDismissed(false)
        sdk.settings.store.putValue(PNSettingsKey.AUTHORIZATION_STATUS.key, permission)

        sdk.eventManager.track(event)

        // In the revoke example, the MANUAL_UNSUBSCRIBED event is tracked and the SDK then exits
        // with PERMISSIONS_DENIED.
        if (permission == -1) {
            sdk.handleExitWithReason(PNExitReason.PERMISSIONS_DENIED)
        }
    }
}
