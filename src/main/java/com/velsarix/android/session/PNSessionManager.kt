package com.velsarix.android.session

import android.content.Context
import com.velsarix.android.EventManager
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNSettingsManager
import com.velsarix.android.PreferenceStore
import com.velsarix.android.RepeatingTask
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.providers.AppConfigProvider
import com.velsarix.android.getApplicationConfig
import java.util.Date
import java.util.UUID

/** Key of the time the app last went to the background, in epoch milliseconds. */
internal const val LAST_BACKGROUNDED_AT_KEY = "last_backgrounded_at"

/** Key of the seconds counted by a [Timekeeper]. */
internal const val RUNTIME_KEY = "runtime"

/**
 * Counts foreground seconds into its own preference file while its timer runs.
 */
internal open class Timekeeper(context: Context, storeName: String, val settings: PNSettingsManager) {
    /**
     * The store name picks the file, so two timekeepers with the same name would share one
     * counter.
     */
    val store: PreferenceStore = PreferenceStore(context, storeName)

    val timer: RepeatingTask = RepeatingTask({ tick() }, 1L, false)

    fun runtimeStore(): PreferenceStore = store

    private fun tick() {
        store.put(RUNTIME_KEY, store.getLong(RUNTIME_KEY, 0L) + 1)
    }
}

/**
 * Counts the seconds of the subscriber's current session; a session ends when the app stayed in
 * the background longer than [idleTimeout] seconds.
 */
internal class SessionTimekeeper(
    context: Context,
    settings: PNSettingsManager,
    private val onSessionStart: (sessionId: String) -> Unit,
) : Timekeeper(context, "PNSessionData", settings) {
    /** Seconds of background time after which the next foreground starts a new session. */
    @Volatile
    var idleTimeout: Double = DEFAULT_IDLE_TIMEOUT_SECONDS

    val sessionId: String?
        get() = store.getString(SESSION_ID_KEY)

    fun startNewSession() {
        val id = UUID.randomUUID().toString()
        // The id is stored and the runtime reset before the callback, so the SESSION_START sent
        // from it sees the new session.
        store.putValue(SESSION_ID_KEY, id)
        store.put(RUNTIME_KEY, 0L)
        store.put(SESSION_STARTED_AT_KEY, Date().time)
        onSessionStart(id)
    }

    companion object {
        const val SESSION_ID_KEY = "session_id"
        const val SESSION_STARTED_AT_KEY = "session_started_at"
        /**
         * 30 minutes, that is 1800 seconds.
         */
        const val DEFAULT_IDLE_TIMEOUT_SECONDS = 30 * 60.0
    }
}

/** What the subscriber is looking at, sent along with session heartbeats. */
internal class SessionState {
    @Volatile
    var currentScreen: String? = null
        private set

    fun setCurrentScreen(screen: String?) {
        currentScreen = screen
    }
}

/**
 * Tracks the subscriber's sessions: a SESSION_START when one begins and a SESSION_HEARTBEAT every
 * [HEARTBEAT_SECONDS] while the app is in the foreground. With subscriber-only tracking, sessions
 * are only tracked once the user is subscribed.
 */
internal class PNSessionManager(
    context: Context,
    private val settings: PNSettingsManager,
    private val configProvider: AppConfigProvider,
    private val eventManager: EventManager,
    private val onSessionActive: (Boolean) -> Unit,
) {
    @Volatile
    var isForeground: Boolean = false
    var sessionTimer: RepeatingTask? = null
    val sessionState = SessionState()

    /** Seconds the SDK has run in the foreground since install. */
    val timekeeper = Timekeeper(context, "PNRuntimeData", settings)
    val subscriberSessionTimekeeper = SessionTimekeeper(context, settings) { sessionId ->
        eventManager.trackEvent(PNTrackedEventAction.SESSION_START, hashMapOf("session_id" to sessionId))
    }

    @Volatile
    private var sessionActive = false

    @Synchronized
    fun configure(subscriberSessionTrackingOnly: Boolean, forcePermissionsRegistration: Boolean) {
        settings.getApplicationConfig()?.let {
            // The threshold is in milliseconds: 1800000 gives 1800.0 seconds. Without a config,
            // the previous timeout is kept.
            subscriberSessionTimekeeper.idleTimeout = it.userSessionThreshold / 1000.0
        }
        // Tracking runs unless only subscribers are tracked; forced registration turns it on even
        // then.
        val active = !subscriberSessionTrackingOnly || forcePermissionsRegistration
        if (!active) {
            LoggerHolder.logger.verbose("Session tracking waits for a subscription")
            // Only the heartbeat stops; the stored session id is kept for when tracking resumes.
            sessionTimer?.stop()
            setActive(false)
            return
        }
        // An existing session survives repeated configure calls; a new one starts only when none
        // is stored.
        if (subscriberSessionTimekeeper.sessionId == null) {
            subscriberSessionTimekeeper.startNewSession()
        }
        // The timer is created once and reused, so repeated configure calls never stack
        // heartbeats.
        val timer = sessionTimer ?: RepeatingTask({ heartbeat() }, HEARTBEAT_SECONDS, false).also { sessionTimer = it }
        // In the background the timer is left stopped; it starts only if the app is already in the
        // foreground.
        if (isForeground) timer.start()
        setActive(true)
    }

    private fun setActive(active: Boolean) {
        // The callback fires only on a change, so repeated configure calls with the same outcome
        // report it once.
        if (sessionActive != active) {
            sessionActive = active
            onSessionActive(active)
        }
    }

    private fun heartbeat() {
        // With no session stored, no heartbeat is sent.
        val sessionId = subscriberSessionTimekeeper.sessionId ?: return
        eventManager.trackEvent(
            PNTrackedEventAction.SESSION_HEARTBEAT,
            hashMapOf(
                "session_id" to sessionId,
                "session_seconds" to subscriberSessionTimekeeper.store.getLong(RUNTIME_KEY, 0L),
                "screen" to sessionState.currentScreen,
            ),
        )
    }

    companion object {
        const val HEARTBEAT_SECONDS = 60L
    }
}
