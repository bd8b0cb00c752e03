package com.velsarix.android

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.velsarix.android.activities.PNPermissionActivity
import com.velsarix.android.enums.PNPermissionResponse
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.PNPrompt
import com.velsarix.android.models.PNTrackedEvent
import com.velsarix.android.models.PromptType
import com.velsarix.android.wrappers.PermissionResponseRegistry

/**
 * Coordinates the notification permission prompt, persists the outcome in settings, tracks prompt
 * events and fetches the push token once permission is granted.
 */
class NotificationPermissionManager(private val sdk: PushSDK) {
  private val eventManager = sdk.eventManager
  private val context: Context = sdk.applicationContext
  private val settings: PNSettingsManager = sdk.settings
  private val eventRegistry = PermissionResponseRegistry()

  /**
   * Resolved once at construction from the cached config; null when no config is loaded or it has
   * no notification prompt, and every later event uses that value.
   */
  private val notificationPrompt: PNPrompt? = run {
    val prompts = sdk.applicationConfigProvider.configStore.getConfig()?.prompts
    prompts?.find { it.type() == PromptType.NOTIFICATION }
  }

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // Registers this manager so the permission activity can route the POST_NOTIFICATIONS result
      // back; requestPermission checks for this entry before launching the activity.
      PNPermissionActivity.pendingCallbacks[Manifest.permission.POST_NOTIFICATIONS] = PermissionCallbackHolder(this)
    }
  }

  /**
   * Below Android 13 there is no runtime notification permission, so it is reported as granted
   * right away.
   */
  fun requestPermission(prompt: ((Boolean?, status: PNPermissionResponse) -> Unit)?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (ContextCompat.checkSelfPermission(
          context,
          Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
      ) {
        dispatchPermissionResult(true)
        prompt?.invoke(true, PNPermissionResponse.GRANTED)
        return
      } else if (PNPermissionActivity.pendingCallbacks[Manifest.permission.POST_NOTIFICATIONS] != null) {
        // The listener is added before the activity starts so the result is never lost;
        // dispatchPermissionResult removes listeners once it stores an outcome.
        eventRegistry.addPermissionsResponseListener("pn_iev_permissions_response") { granted: Boolean? ->
          handlePermissionResult(prompt, granted)
        }

        // When already subscribed, nothing is launched and the listener stays registered until a
        // later dispatch.
        if (PushSDK.PushNotifications.isSubscribed() != true) {
          // The permission activity is only launched while no instance of it is running
          val applicationContext = context.applicationContext
            .takeIf { PNPermissionActivity.runningInstances.isEmpty() }
          if (applicationContext != null) {
            // NEW_TASK is required to start an activity from the application context, and
            // SINGLE_TOP avoids stacking a second copy.
            applicationContext.startActivity(
              Intent(
                applicationContext,
                PNPermissionActivity::class.java,
              ).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP,
              ).putExtra(
                "PERMISSION_TYPE",
                Manifest.permission.POST_NOTIFICATIONS,
              ),
            )
            // PERMISSION_SHOWN is tracked only when the activity is actually launched, not when an
            // instance is already running.
            val event = PNTrackedEvent.create(context, PNTrackedEventAction.PERMISSION_SHOWN)
            event.applyPromptData(notificationPrompt)
            eventManager.enqueueEvent(event)
            return
          }
          LoggerHolder.logger.debug("[PNPermissionActivity] Already running")
          return
        }
      } else {
        dispatchPermissionResult(false)
        prompt?.invoke(false, PNPermissionResponse.DENIED)
        return
      }
    } else {
      dispatchPermissionResult(true)
      prompt?.invoke(true, PNPermissionResponse.GRANTED)
    }
  }

  /**
   * A granted value of true, false or null means granted, denied or dismissed; null clears the
   * stored status and sets the dismissed flag.
   */
  fun dispatchPermissionResult(
    granted: Boolean?,
  ) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      val status =
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)

      // The status change callback fires only when the current system status differs from the
      // stored one or nothing is stored yet, so it has to run before the new value is written
      // below.
      val previousStatus = sdk.settings.store.getInteger(PNSettingsKey.AUTHORIZATION_STATUS.key)
      if (previousStatus == null || previousStatus != status) {
        sdk.permissionLifecycleCallbacks?.onPushSDKDidReceivePermissionStatusChange(
          PNPermissionResponse.from(status),
        )
      }
    }

    // store the result and dispatch events
    when (granted) {
      true -> {
        LoggerHolder.logger.debug("[G] Permission has been granted")
        settings.store.putValue(
          PNSettingsKey.AUTHORIZATION_STATUS.key,
          PackageManager.PERMISSION_GRANTED,
        )
        settings.dismissed = false
        val event = PNTrackedEvent.create(context, PNTrackedEventAction.PERMISSION_ACCEPTED)
        event.applyPromptData(notificationPrompt)
        eventManager.enqueueEvent(event)
        sdk.permissionLifecycleCallbacks?.onPushSDKDidReceivePermissionResponse(
          PNPermissionResponse.GRANTED,
        )
        // A token is fetched only after a grant, because a token is useless while notifications
        // are blocked.
        scheduleTokenRefresh()
      }

      false -> {
        LoggerHolder.logger.debug("[G] Permission has been denied")
        settings.store.putValue(
          PNSettingsKey.AUTHORIZATION_STATUS.key,
          PackageManager.PERMISSION_DENIED,
        )
        settings.dismissed = false
        val event = PNTrackedEvent.create(context, PNTrackedEventAction.PERMISSION_DENIED)
        event.applyPromptData(notificationPrompt)
        eventManager.enqueueEvent(event)
        sdk.permissionLifecycleCallbacks?.onPushSDKDidReceivePermissionResponse(
          PNPermissionResponse.DENIED,
        )
      }

      null -> {
        LoggerHolder.logger.debug("[G] Permission has been dismissed")
        settings.store.putValue(PNSettingsKey.AUTHORIZATION_STATUS.key, null)
        settings.dismissed = true
        val event = PNTrackedEvent.create(context, PNTrackedEventAction.PERMISSION_DISMISSED)
        event.applyPromptData(notificationPrompt)
        eventManager.enqueueEvent(event)
        sdk.permissionLifecycleCallbacks?.onPushSDKDidReceivePermissionResponse(
          PNPermissionResponse.DISMISSED,
        )
      }
    }
    // Listeners are removed after the result is stored, so their callbacks see the updated
    // settings.
    eventRegistry.removePermissionsResponseListeners(granted)
  }

  fun scheduleTokenRefresh() {
    PNHelpers.fetchToken(
      ::handleTokenResult,
    )
  }

  /**
   * A token and an error are handled independently, so one call can both store a token and report
   * a failure.
   */
  fun handleTokenResult(
    token: String?,
    e: Throwable?,
  ) {
    if (token != null) {
      if (token.isNotBlank()) {
        val previousToken = settings.getToken()
        // A missing or blank stored token counts as first registration, which sends
        // TOKEN_RECEIVED; a different non-blank token sends TOKEN_REFRESHED; an unchanged token
        // sends no event.
        val isNewToken = previousToken.isNullOrBlank()
        if (isNewToken) {
          LoggerHolder.logger.debug("[G] Received token: $token")
        } else if (token != previousToken) {
          LoggerHolder.logger.debug("[G] Received new token: $token. Previous: $previousToken")
        }
        settings.store.putValue(PNSettingsKey.TOKEN.key, token)
        settings.dismissed = false
        // A usable token means delivery works, so the authorization status is set to granted here
        // as well.
        settings.store.putValue(
          PNSettingsKey.AUTHORIZATION_STATUS.key,
          PackageManager.PERMISSION_GRANTED,
        )
        if (isNewToken) {
          val event = PNTrackedEvent.create(context, PNTrackedEventAction.TOKEN_RECEIVED)
          event.applyPromptData(notificationPrompt)
          event.token = token
          sdk.permissionLifecycleCallbacks?.onPushSDKDidRegisterForRemoteNotificationsWithDeviceToken(
            token
          )
          eventManager.enqueueEvent(event)
        } else if (token != previousToken) {
          val event = PNTrackedEvent.create(context, PNTrackedEventAction.TOKEN_REFRESHED)
          event.token = token
          eventManager.enqueueEvent(event)
        }
      } else {
        LoggerHolder.logger.warn("[G] Received empty subscription token")
      }
    }
    if (e != null) {
      LoggerHolder.logger.error("[G::onTokenException] $e")
      eventManager.trackError(e, null)
      sdk.permissionLifecycleCallbacks?.onPushSDKDidFailToRegisterForRemoteNotificationsWithError(e)
    }
  }

  companion object {
    fun handlePermissionResult(
      prompt: ((Boolean?, status: PNPermissionResponse) -> Unit)?,
      it: Boolean?,
    ) {
      prompt?.let { prompt ->
        when (it) {
          true -> prompt(true, PNPermissionResponse.GRANTED)
          false -> prompt(false, PNPermissionResponse.DENIED)
          null -> prompt(null, PNPermissionResponse.DISMISSED)
        }
      }
    }
  }
}
