/*
 * Entry point of a push notification SDK: setConfiguration builds the single PushSDK instance, and
 * the companion holds static APIs, feature facades and lifecycle callback slots. Construction
 * wires up the settings, HTTP, event, config, session and live-activity components, checks
 * Firebase and Google Play services, then asks AppConfigProvider for the application config. Calls
 * made before that load finishes wait in postConfigActionsQueue and are drained once, by
 * finishLoading on success or by handleSDKLoadFailureWithError on failure; later calls run
 * directly. isEnabled and disabledReason gate most work, and exits, subscriber status checks and a
 * repeating timer that re-evaluates dismissed permission state all change them. Foreground and
 * background hooks start and stop the session timers and record when the app was backgrounded, so
 * a long idle gap can start a new session.
 */
package com.velsarix.android

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.Firebase
import com.google.firebase.initialize
import com.google.firebase.messaging.RemoteMessage
import com.velsarix.android.appmessages.PNAppMessageController
import com.velsarix.android.badge.PNBadge
import com.velsarix.android.callbacks.PNAppMessageLifecycleCallbacks
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks
import com.velsarix.android.callbacks.PNPermissionLifecycleCallbacks
import com.velsarix.android.callbacks.PNPlatformCallback
import com.velsarix.android.callbacks.PNPushSDKLifecycleCallbacks
import com.velsarix.android.enums.PNExitReason
import com.velsarix.android.enums.PNLogLevel
import com.velsarix.android.enums.PNPermissionResponse
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.enums.PNSubscriberStatus
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.extensions.DateExtensions
import com.velsarix.android.extensions.toDisplayString
import com.velsarix.android.http.HttpConfig
import com.velsarix.android.http.RequestExecutor
import com.velsarix.android.liveactivities.LiveActivityController
import com.velsarix.android.liveactivities.LiveActivityControllerProtocol
import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.models.PNEventSourceApplication
import com.velsarix.android.models.PNNotificationChannel
import com.velsarix.android.models.PNTrackedEventApplication
import com.velsarix.android.models.PNTrackedEventSdk
import com.velsarix.android.networking.NetworkMonitor
import com.velsarix.android.providers.AppConfigProvider
import com.velsarix.android.services.ChannelFactory
import com.velsarix.android.session.LAST_BACKGROUNDED_AT_KEY
import com.velsarix.android.session.PNSessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import kotlin.math.abs

/**
 * The constructor is private, so the only shown way to get an instance is setConfiguration, which
 * stores it in instance; all heavy setup runs in the init block.
 */
public class PushSDK private constructor(
    private val options: PushSDKOptions
) {
    companion object {
        private const val TAG = "PushSDK"
        /**
         * Thread-safe FIFO of actions waiting for the first config load; because it lives in the
         * companion, actions submitted before setConfiguration are kept until an instance finishes
         * loading.
         */
        private val postConfigActionsQueue = ConcurrentLinkedQueue<(PushSDK) -> Unit>()
        /**
         * Callback slots are static, so they can be registered before the SDK exists; each
         * register call overwrites the previous value, and the instance properties below read them
         * at call time.
         */
        internal var pnPushSDKLifecycleCallbacks: PNPushSDKLifecycleCallbacks? = null
        internal var pnPushSDKPermissionLifecycleCallbacks: PNPermissionLifecycleCallbacks? = null
        internal var pnPushSDKAppMessageLifecycleCallbacks: PNAppMessageLifecycleCallbacks? = null
        internal var pnPushSDKNotificationLifecycleCallbacks: PNNotificationLifecycleCallbacks? = null
        internal var pnPushSDKPlatformCallback: PNPlatformCallback? = null

        /**
         * The facades are created with the companion whether or not setConfiguration has run;
         * LiveActivities refers to an object rather than to a new instance.
         */
        @JvmField
        val UserProfile: UserProfile = UserProfileImpl()

        @JvmField
        val AppMessages: AppMessages = AppMessagesImpl()

        @JvmField
        val EComm: EComm = ECommImpl()

        @JvmField
        val LiveActivities: LiveActivities = LiveActivitiesImpl

        @JvmField
        val PushNotifications: PushNotifications = PushNotificationsImpl()

        @JvmStatic
        fun setConfiguration(
            appKey: String,
            context: Context
        ) {
            // Locks on the companion so two concurrent calls cannot both build an instance; a
            // second call only logs an error and keeps the first instance and its app key.
            synchronized(this) {
                if (instance != null) {
                    LoggerHolder.logger.error("SDK is already initialized.")
                } else {
                    // The context must be the Application itself, because it is cast with as
                    // Application; any other Context makes the cast throw ClassCastException.
                    val applicationOptions = PushSDKOptions(appKey = appKey, context = context as Application)
                    // The constructor runs the whole init block, including the Firebase
                    // availability check and the first config request, before Firebase.initialize
                    // runs on the next statement.
                    instance = PushSDK(options = applicationOptions)

                    // Initialize Firebase
                    Firebase.initialize(context = context)
                }
            }
        }

        @JvmStatic
        fun setEventSourceApplication(application: PNEventSourceApplication) {
            // Writes to shared fields on PNTrackedEventSdk and needs no configured instance.
            PNTrackedEventSdk.applicationName = application.name
            PNTrackedEventSdk.applicationVersion = application.version
        }

        @JvmStatic
        fun setSmallIconResourceId(icon: Int) {
            LoggerHolder.logger.debug("[$TAG] Setting small icon resource")
            // Before setConfiguration there is no instance, so only the debug log happens and the
            // icon is not stored.
            getInstanceOrNull()?.let {
                it.settings.put(PNSettingsKey.NOTIFICATION_ICON_RESOURCE, icon)
            }
        }

        @JvmStatic
        var logLevel: PNLogLevel
            get() = LoggerHolder.logger.logLevel
            set(level) {
                // When the cached app config forces debug logs, the remote setting wins and the
                // requested level is dropped. Otherwise the level applies at once, and its name is
                // persisted under LOG_LEVEL when an instance exists.
                val appConfig = instance?.settings?.getApplicationConfig()
                if (appConfig?.forceDebugLogsEnabled == true) {
                    LoggerHolder.logger.debug(
                        "Attempt to set logLevel ignored due to remote enforced debug logs",
                    )
                } else {
                    LoggerHolder.logger.logLevel = level
                    instance?.settings?.put(PNSettingsKey.LOG_LEVEL, level.name)
                }
            }

        /** Get the current PushSDK instance OR null if it hasn't been initialized. */
        @JvmStatic
        internal fun getInstanceOrNull(): PushSDK? = instance

        internal val instanceOrNull: PushSDK?
            @JvmName("instanceOrNullValue") get() = instance

        /**
         * setConfiguration assigns this under the companion lock; the readers in this class access
         * it without that lock.
         */
        internal var instance: PushSDK? = null

        @JvmStatic
        fun handleOnMessageReceived(message: RemoteMessage) {
            PNMessagingService.processMessage(message)
        }

        @JvmStatic
        fun handleOnNewToken(token: String) {
            PNMessagingService.processNewToken(token)
        }

        @JvmStatic
        fun getConfiguration(
            completion: (appConfig: PNApplicationConfig?, error: Throwable?) -> Unit,
        ) {
            // Deferred until the first config load has been handled. If the instance is not loaded
            // yet, it subscribes to the app-messages-loaded event and calls itself again.
            // Otherwise a success from the provider passes the config with a null error, and a
            // failure passes a null config with the error.
            executeWhenConfigured { sdk ->
                if (!sdk.isLoaded) {
                    sdk.eventManager.on("pn_iev_app_messages_loaded") {
                        getConfiguration(completion)
                    }
                    return@executeWhenConfigured
                }
                sdk.applicationConfigProvider.getApplicationConfig(
                    success = {
                        completion(it, null)
                    },
                    failure = {
                        completion(null, it)
                    },
                )
            }
        }

        @JvmStatic
        fun registerNotificationLifecycleCallbacks(callback: PNNotificationLifecycleCallbacks) {
            pnPushSDKNotificationLifecycleCallbacks = callback
        }

        @JvmStatic
        fun registerPermissionLifecycleCallbacks(callback: PNPermissionLifecycleCallbacks) {
            pnPushSDKPermissionLifecycleCallbacks = callback
        }

        @JvmStatic
        fun registerPushSDKLifecycleCallbacks(callback: PNPushSDKLifecycleCallbacks) {
            pnPushSDKLifecycleCallbacks = callback
        }

        @JvmStatic
        fun registerAppMessageLifecycleCallbacks(callback: PNAppMessageLifecycleCallbacks) {
            pnPushSDKAppMessageLifecycleCallbacks = callback
        }

        @JvmStatic
        fun registerPushSDKPlatformCallback(callback: PNPlatformCallback) {
            pnPushSDKPlatformCallback = callback
        }

        @JvmStatic
        fun showNativeNotificationPermissionPrompt(
            completion: (
                enabled: Boolean?,
                permissionResponse: PNPermissionResponse?,
                error: Throwable?,
            ) -> Unit,
        ) {
            // Runs only once the SDK is loaded and enabled; if the SDK is disabled when the action
            // would run, the action is dropped and completion is never called.
            executeWhenConfiguredIfEnabled { sdk ->
                val promptController = sdk.promptsController
                // promptsController is created in handleSDKAppConfigInitialLoadCompleted; if it is
                // absent, the call logs and returns without calling completion.
                if (promptController == null) {
                    LoggerHolder.logger.critical("PNPromptController not available")
                    return@executeWhenConfiguredIfEnabled
                }

                if (
                    !sdk.isEnabled &&
                        sdk.disabledReason == PNExitReason.APP_CONFIG_LOAD_FAILURE
                ) {
                    sdk.handleExit()
                    return@executeWhenConfiguredIfEnabled
                }

                // A stored authorization status skips the prompt: the code maps 0 to GRANTED and
                // -1 to DENIED and reports it at once, while null or any other value falls through
                // to the native prompt.
                if (sdk.settings.get<Int?>(PNSettingsKey.AUTHORIZATION_STATUS) == 0) {
                    completion(true, PNPermissionResponse.GRANTED, null)
                    return@executeWhenConfiguredIfEnabled
                } else if (sdk.settings.get<Int?>(PNSettingsKey.AUTHORIZATION_STATUS) == -1) {
                    completion(false, PNPermissionResponse.DENIED, null)
                    return@executeWhenConfiguredIfEnabled
                }

                // A false result disables the SDK through handleExitWithReason. Any other result,
                // including null, fetches the config and reconfigures the session with
                // forcePermissionsRegistration set to true, and a config failure is ignored.
                // Completion is called in every branch with the prompt's own values.
                promptController.showNativePermissionPrompt { enabled, permissionResponse ->
                    if (enabled == false) {
                        sdk.handleExitWithReason(PNExitReason.PERMISSIONS_DENIED)
                    } else {
                        sdk.applicationConfigProvider.getApplicationConfig(
                            success = { appConfig ->
                                sdk.sessionManager.configure(
                                    appConfig.subscriberSessionTrackingOnly,
                                    forcePermissionsRegistration = true,
                                )
                            },
                            failure = { error ->
                                // Intentionally left blank
                            },
                        )
                    }
                    completion(enabled, permissionResponse, null)
                }
            }
        }

        /**
         * Actions submitted before setConfiguration, or before the first config load finishes,
         * wait in postConfigActionsQueue and run in order inside finishLoading, or once that load
         * fails; after that they run synchronously on the caller's thread.
         */
        internal fun executeWhenConfigured(runnable: (PushSDK) -> Unit) {
            val instance = getInstanceOrNull()
            if (instance != null) {
                // An instance that exists but has isLoaded false uses the same queue.
                // runPostConfigActionsOnce sets isLoaded before draining, so an action submitted
                // from inside a drained action runs immediately instead of being queued again.
                if (!instance.isLoaded) {
                    postConfigActionsQueue.add(runnable)
                    return
                }
                runnable(instance)
            } else {
                postConfigActionsQueue.add(runnable)
            }
        }

        /**
         * isEnabled is checked when the action actually runs, not when it is submitted, so a
         * queued action is dropped if the SDK was disabled by then, for example after a failed
         * config load.
         */
        internal fun executeWhenConfiguredIfEnabled(runnable: (PushSDK) -> Unit) {
            executeWhenConfigured { sdk ->
                if (sdk.isEnabled) {
                    runnable(sdk)
                }
            }
        }

        /**
         * Adds a config fetch on top: the runnable gets the config only on success, and a failure
         * is logged with nothing passed to the caller.
         */
        internal fun executeWhenConfiguredIfEnabledWithConfig(
            runnable: (PushSDK, PNApplicationConfig) -> Unit,
        ) {
            executeWhenConfiguredIfEnabled { sdk ->
                sdk.applicationConfigProvider.getApplicationConfig(
                    success = { appConfig ->
                        runnable(sdk, appConfig)
                    },
                    failure = {
                        LoggerHolder.logger.error("Error while fetching app config: " + it.message)
                    },
                )
            }
        }
    }

    /**
     * Set when whenAppMessagesReady delivers a controller; the session manager's lambda reads it
     * lazily, so it can be null during early callbacks.
     */
    internal var appMessageController: PNAppMessageController? = null
    internal var promptsController: PromptsController? = null
    /**
     * Flips to true in runPostConfigActionsOnce and is never reset in this class; it decides
     * whether executeWhenConfigured queues an action or runs it.
     */
    internal var isLoaded = false
    /**
     * Records why the SDK is off. handleExit turns it into the logged reason, and the prompt API
     * checks it for APP_CONFIG_LOAD_FAILURE.
     */
    internal var disabledReason: PNExitReason? = null
    private var idleTimer: RepeatingTask? = null
    /**
     * Starts true and is cleared by handleExitWithReason or by the subscriber status checks;
     * subscriberStateEvaluationTimerDidAdvance can set it back to true.
     */
    internal var isEnabled = true

    internal val applicationContext: Context
    internal val settings: PNSettingsManager
    internal val httpClient: RequestExecutor

    /** An instance of the EventManager, to facilitate tracking of SDK events. */
    internal val eventManager: EventManager

    /**
     * An instance of the AppConfigProvider, to facilitate retrieving of configuration data.
     */
    internal val applicationConfigProvider: AppConfigProvider
    internal val sessionManager: PNSessionManager
    internal val liveActivityController: LiveActivityControllerProtocol

    /**
     * These getters read the companion slots on every access, so a callback registered after
     * construction is still seen.
     */
    internal val sdkLifecycleCallbacks: PNPushSDKLifecycleCallbacks?
        get() = pnPushSDKLifecycleCallbacks
    internal val permissionLifecycleCallbacks: PNPermissionLifecycleCallbacks?
        get() = pnPushSDKPermissionLifecycleCallbacks
    internal val appMessageLifecycleCallbacks: PNAppMessageLifecycleCallbacks?
        get() = pnPushSDKAppMessageLifecycleCallbacks
    internal val notificationLifecycleCallbacks: PNNotificationLifecycleCallbacks?
        get() = pnPushSDKNotificationLifecycleCallbacks
    internal val platformCallbacks: PNPlatformCallback?
        get() = pnPushSDKPlatformCallback

    init {
        try {
            // Asks Play services to update the security provider, then creates and initializes a
            // TLSv1.2 SSLContext and engine; any exception here is only logged, and init
            // continues.
            ProviderInstaller.installIfNeeded(options.context.applicationContext)
            val sc = SSLContext.getInstance("TLSv1.2")
            sc.init(null, null, null)
            sc.createSSLEngine()
        } catch (e: Exception) {
            LoggerHolder.logger.error(e.stackTraceToString())
        }

        applicationContext = options.context.applicationContext
        // The settings store is created first because every component built below takes it as an
        // argument.
        settings = PNSettingsManager.getInstance(applicationContext)
        settings.put(PNSettingsKey.APP_ID, options.appKey)
        httpClient = RequestExecutor(HttpConfig())
        eventManager = EventManager(
            settings,
            httpClient,
            applicationContext,
        )
        // Called while applicationConfigProvider, sessionManager and liveActivityController are
        // still unassigned, so moving this call changes what the hook can see.
        SdkHooks.attach(this)

        applicationConfigProvider = AppConfigProvider(settings, httpClient, applicationContext)
        // The last argument forwards session activity to appMessageController through a lambda, so
        // it still works even though the controller is created later and may be null.
        sessionManager = PNSessionManager(
            applicationContext,
            settings,
            applicationConfigProvider,
            eventManager,
            { active -> appMessageController?.setSessionActive(active) },
        )
        liveActivityController = LiveActivityController(
            applicationContext,
            eventManager,
            settings,
        )
        // Constructed only for its side effects; the instance is not kept.
        ChannelFactory(applicationContext)

        try {
            val packageInfo =
                applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            // If reading package info fails, the error is logged and these fields are not set.
            PNTrackedEventApplication.version = packageInfo.versionName
            PNTrackedEventApplication.identifier = packageInfo.packageName
        } catch (e: Exception) {
            e.localizedMessage?.let { LoggerHolder.logger.error(it) }
        }

        // Without Firebase, or when Play services report anything other than success, update
        // required or updating, the SDK exits and the rest of setup is skipped: no timer, config
        // load, lifecycle or network registration. isLoaded then stays false, and queued actions
        // remain queued.
        if (!PNHelpers.isFirebaseAvailableSafely()) {
            handleExitWithReason(PNExitReason.FIREBASE_LIBRARY_MISSING)
        } else {
            val resultCode =
                GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(applicationContext)
            if (resultCode != ConnectionResult.SUCCESS &&
                resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED &&
                resultCode != ConnectionResult.SERVICE_UPDATING
            ) {
                handleExitWithReason(PNExitReason.GOOGLE_PLAY_SERVICES_MISSING)
            } else {
                LoggerHolder.logger.info("Initializing Key: ${options.appKey}")
                LoggerHolder.logger.info("Anonymous ID: ${settings.getAnonymousId()}")

                val externalId = settings.get<String?>(PNSettingsKey.EXTERNAL_ID)
                if (externalId != null) {
                    LoggerHolder.logger.info("External ID: $externalId")
                }

                LoggerHolder.logger.debug(
                    "SDK lifetime age: " +
                        sessionManager.timekeeper.runtimeStore().getLong("runtime", null).toDouble(),
                )
                LoggerHolder.logger.debug(
                    "Current session age: " +
                        sessionManager.subscriberSessionTimekeeper.runtimeStore()
                            .getLong("runtime", null).toDouble(),
                )

                // Uses the config cached in settings from an earlier load; when none is cached,
                // the badge is left alone.
                val appConfig = settings.getApplicationConfig()
                if (appConfig != null &&
                    !appConfig.disableBadgeClearing
                ) {
                    // Clear badge number
                    PNBadge.setBadge(applicationContext, 0)
                }

                // Start the subscriber state evaluation timer
                startIdleTimer()

                // Asynchronous first load: success goes to handleSDKAppConfigInitialLoadCompleted
                // and failure goes to handleSDKLoadFailureWithError, and each path drains the
                // post-config queue.
                this.applicationConfigProvider.getApplicationConfig(
                    { handleSDKAppConfigInitialLoadCompleted(it) },
                    { handleSDKLoadFailureWithError(it) },
                )
                AppLifecycle.register(this)

                NetworkMonitor.registerNetworkCallback(applicationContext)
                // The event manager is added as a subscriber to the network debouncer after the
                // network callback is registered.
                NetworkMonitor.debouncer.subscribers.add(eventManager)
            }
        }
    }

    internal fun handleExitWithReason(exitReason: PNExitReason) {
        handleExitWithReason(exitReason.description)
    }

    /**
     * Logs the reason, disables the SDK and reports the current subscriber status and subscription
     * flag to the lifecycle callback; it does not set disabledReason.
     */
    internal fun handleExitWithReason(exitReason: String) {
        LoggerHolder.logger.warn("SDK Exited Reason: $exitReason")
        isEnabled = false
        sdkLifecycleCallbacks?.onPushSDKDidExitWithSubscriberStatus(
            settings.getSubscriberStatus(),
            settings.getSubscription(),
        )
    }

    /**
     * Falls back to the text Unknown when no reason was recorded.
     */
    private fun handleExit() {
        handleExitWithReason(disabledReason?.description ?: "Unknown")
    }

    internal fun handleApplicationDidBecomeActive() {
        sessionManager.isForeground = true
        startIdleTimer()

        // A value of -1 means no background time was stored; handleApplicationDidEnterBackground
        // writes the millis. The gap is measured in seconds and compared directly with
        // idleTimeout. For example, with an idleTimeout of 300, backgrounding 600 s ago starts a
        // new session, while 200 s keeps the current one.
        val lastBackgroundedAtMillis =
            sessionManager.timekeeper.runtimeStore().getLong(LAST_BACKGROUNDED_AT_KEY, -1L)
        val lastBackgroundedAt = if (lastBackgroundedAtMillis == -1L) null else Date(lastBackgroundedAtMillis)
        if (lastBackgroundedAt != null) {
            val idleAge = abs(DateExtensions.elapsed(Date(), TimeUnit.SECONDS, lastBackgroundedAt).toDouble())
            val idleTimeExceeded = idleAge > sessionManager.subscriberSessionTimekeeper.idleTimeout
            LoggerHolder.logger.verbose("Application idle age: " + idleAge.toDisplayString())
            if (idleTimeExceeded) {
                LoggerHolder.logger.verbose("Idle time has exceeded allowance. Starting new session")
                sessionManager.subscriberSessionTimekeeper.startNewSession()
            }
        }

        // Session reconfiguration waits for the config, and a config failure is ignored here.
        applicationConfigProvider.getApplicationConfig(
            { appConfig ->
                sessionManager.configure(appConfig.subscriberSessionTrackingOnly, settings.isSubscribed())
            },
            { },
        )
        // Both timekeeper timers were stopped on backgrounding and are started again here.
        sessionManager.timekeeper.timer.start()
        sessionManager.subscriberSessionTimekeeper.timer.start()

        // Locale and time zone are compared with the stored values. Any change, including the
        // first run when nothing is stored, is saved and sent as a PROFILE event, but it is logged
        // only when a previous value existed. For example, stored A and current B is logged, saved
        // and tracked, while stored null and current B is saved and tracked without the log.
        val storedLocale = settings.get<String?>(PNSettingsKey.SUBSCRIBER_LOCALE)
        val locale = PNHelpers.getLocale(applicationContext)
        if (locale != storedLocale) {
            if (!storedLocale.isNullOrBlank()) {
                LoggerHolder.logger.verbose("Updating locale to $locale")
            }
            settings.put(PNSettingsKey.SUBSCRIBER_LOCALE, locale)
            eventManager.trackEvent(PNTrackedEventAction.PROFILE, hashMapOf("language" to locale))
        }

        val storedTimeZone = settings.get<String?>(PNSettingsKey.SUBSCRIBER_TZ)
        val timeZone = TimeZone.getDefault().id
        if (timeZone != storedTimeZone) {
            if (!storedTimeZone.isNullOrBlank()) {
                LoggerHolder.logger.verbose("Updating time zone to $timeZone")
            }
            settings.put(PNSettingsKey.SUBSCRIBER_TZ, timeZone)
            eventManager.trackEvent(PNTrackedEventAction.PROFILE, hashMapOf("time_zone" to timeZone))
        }
    }

    internal fun handleApplicationDidEnterBackground() {
        // Every timer is stopped before the background time is written;
        // handleApplicationDidBecomeActive reads that time to measure the idle gap.
        idleTimer?.stop()
        sessionManager.sessionTimer?.stop()
        sessionManager.timekeeper.runtimeStore().put(LAST_BACKGROUNDED_AT_KEY, Date().time)
        sessionManager.timekeeper.timer.stop()
        sessionManager.subscriberSessionTimekeeper.timer.stop()
        appMessageController?.onApplicationBackgrounded()
    }

    internal fun handleSDKAppConfigInitialLoadCompleted(appConfig: PNApplicationConfig) {
        // Remote forced debug logs override any level set earlier, and while the cached config
        // keeps the flag, the logLevel setter ignores changes.
        if (appConfig.forceDebugLogsEnabled) {
            LoggerHolder.logger.logLevel = PNLogLevel.VERBOSE
            LoggerHolder.logger.debug("Remote enforced debug logs have been enabled")
        }
        LoggerHolder.logger.info(
            "Current subscription status: " +
                if (settings.getSubscription()) "Deleted" else settings.getSubscriberStatus().name,
        )
        if (settings.isSubscribed()) {
            LoggerHolder.logger.info("Subscription token: " + settings.getToken())
        }

        val prompts = appConfig.frequencyCaps?.prompts
        if (prompts != null) {
            // A cap with an interval of zero or less logs nothing, and a missing cap logs None.
            if (prompts.intervalSeconds > 0.0) {
                LoggerHolder.logger.debug(
                    "Global Pre-Permission Prompt Frequency Cap: " + PNHelpers.describeFrequencyCap(prompts),
                )
            }
        } else {
            LoggerHolder.logger.debug("Global Pre-Permission Prompt Frequency Cap: None")
        }

        LoggerHolder.logger.debug(
            "Current locale: " + (settings.get<String?>(PNSettingsKey.SUBSCRIBER_LOCALE) ?: "unknown"),
        )
        LoggerHolder.logger.debug(
            "Current time zone: " + (settings.get<String?>(PNSettingsKey.SUBSCRIBER_TZ) ?: "unknown"),
        )

        // When the config supplies a default channel, it is created, and the SDK's own default
        // channel is deleted if the manager still lists it.
        val channel = appConfig.defaultNotificationChannel?.toNotificationChannel(applicationContext)
        if (channel != null) {
            val manager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            LoggerHolder.logger.verbose("Creating client configured default channel $channel")
            manager.createNotificationChannel(channel)
            val defaultChannel = PNNotificationChannel.DEFAULT_CHANNEL
            if (manager.notificationChannels.any { it.id == defaultChannel.identifier }) {
                LoggerHolder.logger.verbose("Removing SDK default channel $defaultChannel")
                manager.deleteNotificationChannel(defaultChannel.identifier)
            }
        }

        // The prompt controller is created at most once per instance, and only while the SDK is
        // enabled.
        if (isEnabled && promptsController == null) {
            promptsController = PromptsController(this)
        }

        if (appConfig.appMessagesEnabled) {
            // The IAM_SUBSCRIBE flag makes the subscribe event fire only while the flag is unset;
            // the flush runs on an IO coroutine without being awaited.
            if (!settings.get<Boolean>(PNSettingsKey.IAM_SUBSCRIBE)) {
                settings.put(PNSettingsKey.IAM_SUBSCRIBE, true)
                eventManager.trackEvent(PNTrackedEventAction.IAM_SUBSCRIBE, null)
                CoroutineScope(Dispatchers.IO).launch {
                    eventManager.flush()
                }
            }
            // With app messages on, finishLoading waits for the controller. whenAppMessagesReady
            // returns without calling back when the SDK is disabled or a controller already
            // exists, and in those cases this path never reaches finishLoading.
            whenAppMessagesReady { controller ->
                appMessageController = controller
                finishLoading(appConfig)
            }
        } else {
            finishLoading(appConfig)
        }

        // When app messages are off, finishLoading has already run by this point, so queued
        // actions and the finish callback saw isEnabled as it was before these checks. A set
        // subscription flag or a DENIED or DISMISSED status disables the SDK and calls handleExit;
        // any other status returns without changes.
        if (settings.getSubscription()) {
            isEnabled = false
            disabledReason = PNExitReason.UDR
        } else {
            when (settings.getSubscriberStatus()) {
                PNSubscriberStatus.DENIED -> {
                    isEnabled = false
                    disabledReason = PNExitReason.PERMISSIONS_DENIED
                }
                PNSubscriberStatus.DISMISSED -> {
                    isEnabled = false
                    disabledReason = PNExitReason.PERMISSIONS_DISMISSED
                }
                else -> return
            }
        }
        handleExit()
    }

    /**
     * Marks the load as failed and still drains the queue, so queued actions run instead of
     * staying queued. Actions wrapped with executeWhenConfiguredIfEnabled are dropped because
     * handleExit has disabled the SDK. A later finishLoading then does nothing, since isLoaded is
     * already true.
     */
    internal fun handleSDKLoadFailureWithError(error: Throwable) {
        LoggerHolder.logger.error("handleSDKLoadFailureWithError: $error")
        eventManager.trackError(error, null)
        disabledReason = PNExitReason.APP_CONFIG_LOAD_FAILURE
        handleExit()
        runPostConfigActionsOnce()
    }

    internal fun startIdleTimer() {
        // An existing task is started again; the first call only creates it, under a lock on this
        // instance.
        if (idleTimer != null) {
            idleTimer?.start()
            return
        }
        synchronized(this@PushSDK) {
            this@PushSDK.idleTimer =
                RepeatingTask(
                    onRunning = { timer ->
                        this.subscriberStateEvaluationTimerDidAdvance(timer)
                    },
                )
        }
    }

    private fun subscriberStateEvaluationTimerDidAdvance(timer: RepeatingTask) {
        // Runs on every tick but acts only when the SDK is disabled and the subscriber status is
        // DISMISSED.
        if (isEnabled || settings.getSubscriberStatus() != PNSubscriberStatus.DISMISSED) {
            return
        }
        val timekeeper = sessionManager.timekeeper

        // Stored as "<dismissed at millis>||<allowance seconds>"
        val lastDismissedAt = timekeeper.store.getString("sub_last_dismissed")?.let { value ->
            val parts = value.split("||")
            if (parts.size != 2) {
                return@let null
            }
            val timestamp = parts[0].toLongOrNull() ?: return@let null
            val date = Date(timestamp)
            val allowance = parts[1].toDoubleOrNull() ?: return@let null
            if (abs(DateExtensions.elapsed(Date(), TimeUnit.SECONDS, date)).toDouble() <= allowance) null else date
        }

        // Nothing happens unless the dismissed flag is set.
        if (!timekeeper.settings.get<Boolean>(PNSettingsKey.IS_DISMISSED)) {
            return
        }
        // The code treats 0 as granted and -1 as denied, as in the prompt API. Undetermined means
        // no status and a null lastDismissedAt, which covers a missing, malformed or unexpired
        // entry. Any other combination returns and keeps the entry for a later tick.
        val authorizationStatus = timekeeper.settings.get<Int?>(PNSettingsKey.AUTHORIZATION_STATUS)
        val isDenied = authorizationStatus == -1
        val isGranted = authorizationStatus == 0
        val isUndetermined = authorizationStatus == null && lastDismissedAt == null
        if (!isDenied && !isGranted && !isUndetermined) {
            return
        }
        // For granted or denied, the entry is removed and nothing else changes.
        timekeeper.store.remove("sub_last_dismissed")
        if (!isUndetermined) {
            return
        }
        // For undetermined, the dismissed flag is cleared and the status is read again. A status
        // other than DENIED or DISMISSED re-enables the SDK and reruns the config load through
        // handleSDKAppConfigInitialLoadCompleted, whose finishLoading step does nothing because
        // isLoaded is already true.
        timekeeper.settings.setDismissed(false)
        when (settings.getSubscriberStatus()) {
            PNSubscriberStatus.DENIED -> {
                isEnabled = false
                disabledReason = PNExitReason.PERMISSIONS_DENIED
            }
            PNSubscriberStatus.DISMISSED -> {
                isEnabled = false
                disabledReason = PNExitReason.PERMISSIONS_DISMISSED
            }
            else -> {
                isEnabled = true
                settings.setDismissed(false)
                applicationConfigProvider.getApplicationConfig(
                    { handleSDKAppConfigInitialLoadCompleted(it) },
                    { handleSDKLoadFailureWithError(it) },
                )
            }
        }
    }

    /**
     * Finishes SDK initialization. Called after the application config has been loaded.
     */
    internal fun finishLoading(
        appConfig: PNApplicationConfig,
    ) {
        // Returns early on the second and later calls, so the debug log and
        // onPushSDKDidFinishLoading happen at most once per instance; the callback fires even when
        // the SDK is disabled.
        if (!runPostConfigActionsOnce()) {
            return
        }

        if (isEnabled) {
            LoggerHolder.logger.debug("SDK Load Completed")
        }
        sdkLifecycleCallbacks?.onPushSDKDidFinishLoading(appConfig, settings.getSubscriberStatus())
    }

    /**
     * Marks the SDK loaded and runs the queued actions, the first time only; false when it was
     * already loaded.
     */
    private fun runPostConfigActionsOnce(): Boolean {
        if (isLoaded) {
            return false
        }

        isLoaded = true

        // The queue is copied and then cleared, and the actions run from that snapshot in FIFO
        // order on the current thread.
        val postConfigActions = ArrayList(postConfigActionsQueue)
        postConfigActionsQueue.clear()
        for (action in postConfigActions) {
            action(this)
        }
        return true
    }

    internal fun whenAppMessagesReady(runnable: (PNAppMessageController) -> Unit) {
        // Returns without calling runnable when the SDK is disabled or a controller already
        // exists, so callers cannot rely on the callback always arriving.
        if (!isEnabled) {
            return
        }

        if (appMessageController != null) {
            return
        }

        // The controller is passed to runnable even when an error is reported; the error is only
        // logged.
        PNAppMessageController(this) { controller, error ->
            error?.let {
                LoggerHolder.logger.error(it.toString())
            }
            runnable(controller)
        }
    }
}
