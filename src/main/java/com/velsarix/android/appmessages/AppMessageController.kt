package com.velsarix.android.appmessages

import android.content.Intent
import android.net.Uri
import android.view.View
import com.velsarix.android.ActivityLifecycleHandler
import com.velsarix.android.ConfigChangeListener
import com.velsarix.android.EventTracker
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.PreferenceStore
import com.velsarix.android.PushSDK
import com.velsarix.android.RepeatingTask
import com.velsarix.android.delayedAppMessageReset
import com.velsarix.android.enums.DeviceOrientation
import com.velsarix.android.enums.HTTPMethod
import com.velsarix.android.enums.PNAppMessageDisplayCondition
import com.velsarix.android.enums.PNSessionScope
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.extensions.isTablet
import com.velsarix.android.getAnonymousId
import com.velsarix.android.getSiteLocation
import com.velsarix.android.http.RequestBuilder
import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNAppMessageInteraction
import com.velsarix.android.models.PNAppMessageInteractionType
import com.velsarix.android.models.PNTrackedEvent
import com.velsarix.android.util.JsonConfig
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.get
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** PushSDK's name for the app-message controller. */
internal typealias PNAppMessageController = AppMessageController

/**
 * Loads the app's in-app messages from the backend, then shows one when its trigger matches a
 * reported condition, when a session starts (messages scoped to SESSION_START) or, for messages
 * without a trigger, on the display timer; one message at a time. A message is held back by its
 * display condition for the device class, by the app-wide frequency cap (n displays within an
 * interval) and by its own redisplay rule (never again, or again once its fcap interval passed).
 * The completion runs once the messages are loaded, or failed to load (then none are held).
 */
internal class AppMessageController(
    val sdk: PushSDK,
    completion: (AppMessageController, Throwable?) -> Unit,
) : ConfigChangeListener {
    val eventTracker: EventTracker = sdk.eventManager
    /**
     * Read on every use, so events carry the id current when they are tracked.
     */
    val subscriberId: String? get() = sdk.settings.getAnonymousId()
    /**
     * Guards messages, currentMessage and appMessageView; it is reentrant, so selectMessage and
     * showMessage take it again inside enqueue.
     */
    val lock = Any()

    /** Every message the backend holds for the app. */
    @Volatile
    private var loaded: List<PNAppMessage> = emptyList()

    /** The messages waiting to be shown. */
    @Volatile
    var messages: List<PNAppMessage> = emptyList()
        private set

    @Volatile
    var currentMessage: PNAppMessage? = null
        private set

    /** The view of the current message, from its creation until it is gone. */
    var appMessageView: AppMessageView? = null

    /** The view on screen, until it starts closing. */
    var displayedView: AppMessageView? = null

    /** A view the controller itself is closing, whose close is no user interaction. */
    var closingView: AppMessageView? = null

    private val history = PreferenceStore(sdk.applicationContext, HISTORY_STORE)
    private var displayTimer: RepeatingTask? = null
    private var autoDismissTimer: RepeatingTask? = null
    private var resetJob: Job? = null

    init {
        // Registered under its string form, so the lifecycle handler can report orientation
        // changes to this controller.
        ActivityLifecycleHandler.lifecycleListeners[toString()] = this
        // The foreground check waits for loading, so session start queues untriggered messages
        // only after they exist.
        load { error ->
            completion(this, error)
            if (sdk.sessionManager.isForeground) setSessionActive(true)
        }
    }

    private fun load(done: (Throwable?) -> Unit) {
        // Without an app id no request is sent; completion gets the error and no messages are
        // held.
        val appKey = sdk.settings.get<String?>(PNSettingsKey.APP_ID) ?: return done(Error("AppKey is null"))
        val request = RequestBuilder()
            .setMethod(HTTPMethod.GET, null)
            .setUrl(PNHelpers.getSiteLocation(appKey, "android", "app_messages"))
            .build()
        // A parse failure goes to done like a network failure; loaded then keeps its previous
        // list, empty at first.
        sdk.httpClient.send(request, onSuccess = { body, _, _ ->
            val error = try {
                loaded = JsonConfig.json.decodeFromString(AppMessageList.serializer(), body).messages
                LoggerHolder.logger.debug("[j] ${loaded.size} app messages loaded")
                null
            } catch (e: Exception) {
                e
            }
            sdk.eventManager.removeAppMessagesLoadedListeners()
            done(error)
        }, onFailure = { done(it) })
    }

    // region Choosing a message

    /** Queues the messages one of whose triggers matches [conditionName] = [conditionValue]. */
    fun trigger(conditionName: String, conditionValue: String) {
        // A message matches when any trigger in any of its schedules matches; a message without
        // triggers never matches here.
        val matching = loaded.filter { message ->
            message.schedules.any { it.trigger?.matches(conditionName, conditionValue) == true }
        }
        LoggerHolder.logger.verbose("[j] $conditionName=$conditionValue matches ${matching.map { it.id }}")
        enqueue(matching)
    }

    /**
     * A session started: the messages without a trigger are queued, and the display timer runs
     * while the session lasts.
     */
    fun setSessionActive(active: Boolean) {
        // Ending a session only stops the timer; waiting and displayed messages stay.
        if (!active) {
            displayTimer?.stop()
            return
        }
        startDisplayTimer()
        // Each session start offers the untriggered messages again; enqueue skips ones already
        // waiting.
        enqueue(untriggered())
    }

    /** Adds [candidates] to the waiting messages and shows one at once when none is current. */
    private fun enqueue(candidates: List<PNAppMessage>) {
        synchronized(lock) {
            // Keeps queue order; a candidate already waiting is not added a second time.
            messages = messages + candidates.filter { it !in messages }
            // Only the first candidate that passes is shown; held-back ones leave the queue in
            // selectMessage under this same lock.
            if (currentMessage == null) selectMessage(messages)?.let { showMessage(it) }
        }
    }

    /**
     * The first of [candidates] that may show now. A candidate held back, by its display condition
     * for this device class, the app-wide frequency cap or its redisplay rule, leaves the waiting
     * messages and is reported as not shown.
     */
    fun selectMessage(candidates: List<PNAppMessage>): PNAppMessage? {
        val now = System.currentTimeMillis()
        // No config or no cap means no app-wide limit.
        val cap = sdk.settings.getConfig()?.appMessageFrequencyCap
        for (message in candidates) {
            val condition = message.displayConditions?.let {
                // Without display conditions, or with none for this device class, the condition
                // never holds a message back.
                if (sdk.applicationContext.isTablet) it.tablet else it.phone
            }
            val shown = displays(message.id)
            // Only the first schedule that carries a redisplay rule counts.
            val redisplay = message.schedules.firstNotNullOfOrNull { it.redisplay }
            // Example: n = 3, intervalSeconds = 60, displays at now-10 s, now-30 s and now-50 s:
            // all three fall within 60,000 ms, so every message is capped.
            val capped = cap != null && displays(ALL_MESSAGES).count { now - it < cap.intervalSeconds * 1000 } >= cap.n
            // Never shown always passes. Once shown, redisplay must be enabled and the newest
            // display older than fcap: intervalSeconds 3600 needs 3,600,000 ms; no fcap allows it
            // at once.
            val again = shown.isEmpty() || (redisplay?.enabled == true &&
                now - shown.max() >= (redisplay.fcap?.intervalSeconds ?: 0.0) * 1000)
            if (condition != PNAppMessageDisplayCondition.DISABLED && !capped && again) return message
            // Dropped from the queue so it is not reported again until it is queued anew.
            synchronized(lock) { messages = messages - message }
            trackEvent(PNTrackedEventAction.IAM_NOT_SHOWN, message)
        }
        return null
    }

    /**
     * A message with any triggered schedule is left out, even when its other schedules have no
     * trigger.
     */
    private fun untriggered(): List<PNAppMessage> =
        loaded.filter { message -> message.schedules.none { it.trigger != null } }

    // endregion

    // region Display

    fun updateActiveMessage(message: PNAppMessage?) {
        synchronized(lock) {
            currentMessage = message
            if (message == null) appMessageView = null
        }
    }

    fun showMessage(message: PNAppMessage) {
        // Leaves the queue first, so it is not offered again while it shows.
        synchronized(lock) { messages = messages - message }
        // Set before the view exists, so a concurrent enqueue sees a current message and shows
        // nothing else.
        updateActiveMessage(message)
        sdk.appMessageLifecycleCallbacks?.onPushSDKWillPresentAppMessage(message)
        // The reset runs only if the view never reaches the window: onDisplayed cancels this job.
        resetJob = CoroutineScope(Dispatchers.Default).launch { delayedAppMessageReset(sdk) }
        // Views have to be built on the main thread.
        PNHelpers.runOnMainThread {
            val view = AppMessageView(
                sdk.applicationContext,
                message,
                PushSDK.PushNotifications,
                PushSDK.UserProfile,
                PushSDK.EComm,
                sdk.httpClient,
                sdk.settings.getConfig(),
                true,
            )
            view.listener = AppMessageJavascriptHandler(view, this, message)
            view.displayCallback = DisplayCallback(this, message)
            // Attaching and detaching the backdrop mark the message as displayed and as gone.
            view.backdrop.addOnAttachStateChangeListener(WindowState(view))
            appMessageView = view
            view.tryShow()
        }
    }

    private inner class WindowState(private val view: AppMessageView) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = onDisplayed(view)

        override fun onViewDetachedFromWindow(v: View) {
            // Gone without the controller closing it: the user dismissed it.
            if (displayedView === view) view.displayCallback?.onDismiss(view)
            onGone(view)
        }
    }

    private fun onDisplayed(view: AppMessageView) {
        // The view reached the screen, so the pending reset is no longer wanted.
        resetJob?.cancel()
        displayedView = view
        val message = view.message
        val now = System.currentTimeMillis()
        // Recorded per message and under ALL_MESSAGES for the app-wide cap, both with the same
        // time.
        record(message.id, now)
        record(ALL_MESSAGES, now)
        trackEvent(PNTrackedEventAction.IAM_IMPRESSION, message)
        // The first schedule with an auto-dismiss time sets it; without one the message stays
        // until dismissed.
        message.schedules.firstNotNullOfOrNull { it.behavior?.autoDismissSeconds }?.let { seconds ->
            autoDismissTimer = RepeatingTask(MaxDisplayTimeReference(this), seconds)
        }
    }

    private fun onGone(view: AppMessageView) {
        ActivityLifecycleHandler.listeners.remove(view.toString())
        synchronized(lock) {
            // A view replaced by a newer message's view must not clear the current state.
            if (appMessageView !== view) return
            if (displayedView === view) displayedView = null
            closingView = null
            updateActiveMessage(null)
        }
    }

    /** Takes the displayed message off screen; [immediate] skips its exit animation. */
    fun closeMessage(immediate: Boolean) {
        // The auto-dismiss timer stops even when nothing is displayed.
        autoDismissTimer?.stop()
        autoDismissTimer = null
        val view = displayedView ?: return
        // Cleared before closing, so the detach that follows is not taken for a user dismissal.
        displayedView = null
        view.closeMessage(immediate)
    }

    /** Closes the displayed message on the SDK's own account (timer, orientation, background). */
    fun dismissCurrent(immediate: Boolean) {
        val view = displayedView
        if (view == null) {
            autoDismissTimer?.stop()
            return
        }
        // Marks the close as the SDK's own, so it is not reported as a user interaction.
        closingView = view
        closeMessage(immediate)
    }

    private fun startDisplayTimer() {
        // Created once and reused; later session starts restart the same timer instead of adding
        // another.
        val timer = displayTimer ?: RepeatingTask(DisplayAppMessageReference(this), DISPLAY_TICK_SECONDS, false)
            .also { displayTimer = it }
        timer.start()
    }

    fun onApplicationBackgrounded() {
        // setSessionActive(true) starts the timer again when a session resumes.
        displayTimer?.stop()
        val view = displayedView ?: return
        // The close counts as the SDK's; the dismissal itself is handed to DelayedDismissTask on a
        // background coroutine.
        closingView = view
        CoroutineScope(Dispatchers.Default).launch { DelayedDismissTask(view)() }
    }

    /** A message meant for the other orientation leaves when the device turns. */
    override fun onOrientationChanged(newOrientation: DeviceOrientation) {
        // Nothing displayed, or no orientation set on the message, means nothing to do.
        val wanted = displayedView?.message?.theme?.orientation ?: return
        // Closed at once, skipping the exit animation.
        if (wanted != newOrientation) PNHelpers.runOnMainThread { dismissCurrent(true) }
    }

    // endregion

    /**
     * What the SDK does for an interaction the app did not handle itself: open the landing URL,
     * or ask for notification permission.
     */
    fun handleInteraction(interaction: PNAppMessageInteraction) {
        when (interaction.type) {
            PNAppMessageInteractionType.OPEN_URL -> {
                // An OPEN_URL without a landing URL does nothing.
                val url = interaction.landingURL ?: return
                // NEW_TASK is required when starting an activity from the application context,
                // which has no task of its own.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // When no app can open the URL the error is logged, not thrown.
                try {
                    sdk.applicationContext.startActivity(intent)
                } catch (e: Exception) {
                    LoggerHolder.logger.error("[j] Cannot open $url: $e")
                }
            }
            PNAppMessageInteractionType.PROMPT ->
                PushSDK.showNativeNotificationPermissionPrompt { enabled, response, _ ->
                    LoggerHolder.logger.verbose("[j] Permission prompt answered: $enabled $response")
                }
            // These need no action from the controller.
            PNAppMessageInteractionType.CLOSE, PNAppMessageInteractionType.NONE -> {}
        }
    }

    /**
     * Every event tracked here is marked as no interaction.
     */
    private fun trackEvent(action: PNTrackedEventAction, message: PNAppMessage) {
        eventTracker.enqueueEvent(
            PNTrackedEvent.create(subscriberId, action).also { it.applyAppMessageData(message, isInteraction = false) }
        )
    }

    /** When [id] was displayed, newest last, as stored milliseconds. */
    private fun displays(id: String): List<Long> =
        history.getString(id)?.split(',')?.mapNotNull { it.toLongOrNull() } ?: emptyList()

    /**
     * Keeps the newest 50 times: the 49 latest stored plus the new one.
     */
    private fun record(id: String, time: Long) {
        history.putValue(id, (displays(id).takeLast(MAX_KEPT - 1) + time).joinToString(","))
    }

    /**
     * A response without "messages" decodes as an empty list.
     */
    @Serializable
    private class AppMessageList(val messages: List<PNAppMessage> = emptyList())

    private companion object {
        /**
         * Preference file name; renaming it loses all display history and with it the caps.
         */
        const val HISTORY_STORE = "PNAppMessageHistory"
        /**
         * Message ids must differ from this key, or their history mixes with the app-wide one.
         */
        const val ALL_MESSAGES = "_all"
        const val MAX_KEPT = 50
        const val DISPLAY_TICK_SECONDS = 5L
    }
}
