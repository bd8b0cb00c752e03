/*
 * Queues analytics events in memory, sends them to the API in batches, and restores them to the
 * queue when a send fails. Events enter through trackEvent, trackError or enqueueEvent; immediate
 * actions go straight to sendEvents, and the rest wait in trackedEventQueue until the repeating
 * flush task or a backlog above ten calls flushQueue. flushQueue purges events with ten or more
 * send attempts, takes up to ten sendable events out of the queue, stops the timer during the send
 * and restarts it in the callback. The queue is always replaced by reassignment, so every change
 * passes through QueueDelegate, and on construction and resume it is merged with the cached queue
 * from settings.
 */
package com.velsarix.android

import android.content.Context
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.extensions.toJsonElement
import com.velsarix.android.http.HttpBody
import com.velsarix.android.enums.HTTPMethod
import com.velsarix.android.http.HttpRequest
import com.velsarix.android.http.RequestBuilder
import com.velsarix.android.http.RequestExecutor
import com.velsarix.android.models.PNTrackedEvent
import com.velsarix.android.networking.ConnectionListener
import com.velsarix.android.networking.NetworkMonitor
import com.velsarix.android.wrappers.ListenerRegistry
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * settings supplies the cached queue, subscription state and deletion flag, and context is used to
 * create and prepare events.
 */
internal class EventTracker(
    internal val settings: PNSettingsManager,
    private val httpClient: RequestExecutor,
    private val context: Context,
) : ListenerRegistry(), ConnectionListener {
    /**
     * enabled is fixed at true, so only the other guard conditions can hold events back.
     */
    private val enabled = true
    /**
     * Held only by sendEvents while the body and request are built and handed to httpClient.
     */
    private val lock = Any()
    /**
     * Set while a batch is in flight so a second flushQueue call returns early; cleared in the
     * send callback or when nothing was selected.
     */
    private var flushing = false

    // Flush timer
    private val scheduler =
        RepeatingTask(FlushTask(this), 15L, false)

    // Event queue
    internal var trackedEventQueue: ArrayList<PNTrackedEvent> by QueueDelegate(this, ArrayList(100))

    init {
        synchronized(this) {
            // Merging the cache before the timer starts means the first scheduled flush already
            // sees cached events; rehydration may itself start a flush when more than ten are
            // queued.
            rehydrateFromCache()
            scheduler.start()
        }
    }

    // Review queue and remove events that failed to send too often
    private fun purgeInvalidEvents() {
        if (trackedEventQueue.isEmpty()) return

        trackedEventQueue =
            trackedEventQueue.filterNotTo(ArrayList()) {
                // An event is dropped once it reaches ten attempts, e.g. a count of 10 is purged
                // and 9 stays.
                val shouldPurge = it.sendAttemptCount >= 10
                if (shouldPurge) {
                    // The event counts as purged only if the log line succeeds, so an event whose
                    // JSON conversion throws stays in the queue despite its attempt count.
                    try {
                        LoggerHolder.logger.debug("[$TAG] Purging event: ${it.toJsonElement()}")
                        true
                    } catch (e: Throwable) {
                        LoggerHolder.logger.warn("[$TAG] Unable to purge event: $it")
                        LoggerHolder.logger.error(e.toString())
                        false
                    }
                } else {
                    false
                }
            }
    }

    // Trigger sending of queued events
    fun flushQueue() {
        // Guard: Ensure the app is set up
        if (PushSDK.instanceOrNull == null || !enabled || settings.isUserDeletionRequested() || !NetworkMonitor.isConnected) return

        // Guard: Already flushing
        if (flushing) return

        purgeInvalidEvents()

        // Guard: No events
        if (trackedEventQueue.isEmpty()) return

        val eventsToSend: ArrayList<PNTrackedEvent> =
            if (trackedEventQueue.isEmpty()) {
                arrayListOf()
            } else {
                // Batch size caps at ten: 25 queued gives 10, 4 queued gives 4.
                val flushLimit = if (trackedEventQueue.size <= 10) trackedEventQueue.size else 10
                val bag = ArrayList<PNTrackedEvent>(flushLimit)
                // Without a subscription only events that don't require one can be sent
                val hasSubscription = settings.isEligibleToPrompt() && settings.getToken() != null
                // Take up to limit and remove them from the queue
                trackedEventQueue =
                    trackedEventQueue.filterNotTo(ArrayList()) {
                        // Events are taken in queue order until the bag is full; without a
                        // subscription, actions that require one are skipped and remain in the
                        // queue in their order.
                        val release = bag.size < flushLimit && (hasSubscription || !it.action.requiresSubscription)
                        if (release) bag.add(it)
                        release
                    }
                bag
            }

        // Nothing to send, restart the flush timer
        if (eventsToSend.isEmpty()) {
            // Reached when every queued event needs a subscription that is missing; the events
            // stay queued and the timer restarts.
            flushing = false
            scheduler.start()
            return
        }

        flushing = true
        // Stopping the timer keeps it from starting another flush while this batch is in flight.
        scheduler.stop()

        LoggerHolder.logger.verbose("[$TAG] Flushing queue")

        // Send the flush and handle callbacks
        sendEvents(eventsToSend, PNHelpers.getEventStreamLocation()) { result ->
            // Restore on failure
            if (result.isFailure) {
                // Failed events return at the end of the queue, behind anything enqueued during
                // the send.
                this@EventTracker.trackedEventQueue =
                    (this@EventTracker.trackedEventQueue + eventsToSend) as ArrayList<PNTrackedEvent>
            }

            purgeInvalidEvents()

            flushing = false

            // Restart the flush timer
            scheduler.start()

            // If queue is filled back up. Kick off flush again.
            if (this@EventTracker.trackedEventQueue.isNotEmpty() && this@EventTracker.trackedEventQueue.size > 10) {
                // Recursing only when more than ten events remain drains a backlog batch by batch
                // instead of waiting for the next timer tick.
                flushQueue()
            }
        }
    }

    // Rehydrate tracker queue from cache
    private fun rehydrateFromCache() {
        // Any exception while reading or merging the cache is logged and swallowed, leaving the
        // in-memory queue unchanged.
        try {
            // Get the queue from cache
            val cachedQueue = settings.getTrackedEventQueue()

            // Guard: Cache is empty
            if (cachedQueue.isEmpty()) {
                LoggerHolder.logger.verbose("[$TAG] Cache is empty")
                return
            }

            // Copy the events that don't exist in the current queue
            val cachedQueueCopy =
                cachedQueue.filter { cachedEvent ->
                    trackedEventQueue.none { memoryEvent -> memoryEvent.eventId == cachedEvent.eventId }
                }
            // Update the queue
            trackedEventQueue = (trackedEventQueue + cachedQueueCopy) as ArrayList<PNTrackedEvent>

            LoggerHolder.logger.debug("[$TAG] Rehydrated ${cachedQueueCopy.size} events from cache ${cachedQueueCopy.map { hashMapOf(it.eventId to it.action.name) }}")

            if (trackedEventQueue.isNotEmpty() && trackedEventQueue.size > 10) {
                flushQueue()
            }
        } catch (e: Throwable) {
            LoggerHolder.logger.warn("[$TAG] Unable to rehydrate cached event queue")
        }
    }

    override fun resume() {
        synchronized(this) {
            // Events already in memory are matched by eventId, so rehydrating again does not
            // duplicate them.
            rehydrateFromCache()
            // Start the scheduler
            scheduler.start()
        }
    }

    // Track an event from an exception
    fun trackError(
        error: Throwable,
        data: Map<String, Any?>? = null,
    ) {
        // Include some error information before any provided data
        val errorDetails =
            hashMapOf<String, Any?>(
                "error_message" to (error.message ?: "Error"),
                "error_description" to error.toString(),
                "error_stack" to error.stackTrace.map { it.toString() },
            )

        // Caller data is added after the error fields, so a caller key such as error_message
        // replaces the generated value.
        data?.let { errorDetails.putAll(it) }

        // Track the event
        trackEvent(PNTrackedEventAction.ERROR, errorDetails)
    }

    // Enqueue an event to be sent to the API
    fun trackEvent(
        action: PNTrackedEventAction,
        data: Map<String, Any?>?,
    ) {
        var event = PNTrackedEvent.create(context = context, action = action)
        // When data is null the event keeps whatever data create gave it.
        data?.let {
            // Values that cannot be encoded are skipped
            val encodedData = HashMap<String, JsonElement>()
            it.forEach { (key, value) ->
                try {
                    // Values that are already JSON are kept as they are; a value whose conversion
                    // throws is logged and left out while the remaining keys are still encoded.
                    encodedData[key] = if (value is JsonElement) value else value.toJsonElement()
                } catch (e: Throwable) {
                    LoggerHolder.logger.warn("[$TAG] Unable to encode event data key, $key, with value: $value. ${(value as Any?)?.javaClass}")
                }
            }
            event.data = encodedData
        }
        enqueueEvent(event)
    }

    // Enqueue an event to be sent to the API
    fun enqueueEvent(event: PNTrackedEvent) {
        if (PushSDK.instanceOrNull == null) {
            LoggerHolder.logger.warn("[$TAG] Unable to track events before PushSDK has been initialized")
            return
        }

        // Max on hand limit
        if (trackedEventQueue.size >= 100) {
            // At 100 or more, the queue is cut to its first 99 (100 becomes 99), dropping the
            // newest events so the incoming one keeps the total at 100.
            trackedEventQueue =
                trackedEventQueue.dropLast(trackedEventQueue.size - 99) as ArrayList<PNTrackedEvent>
        }

        // Guard: Deduplicate based on id
        trackedEventQueue.firstOrNull { it.eventId == event.eventId }?.let {
            LoggerHolder.logger.debug("[$TAG] Event ${it.eventId} has already been added to the tracking queue")
            return
        }

        // Guard: Deduplicate based on hash
        trackedEventQueue.firstOrNull { it.hashCode() == event.hashCode() }?.let {
            LoggerHolder.logger.debug("[$TAG] Event ${event.eventId} is a duplicate event ${event.hashCode()}")
            return
        }

        // While sending is blocked, even immediate events are only queued and go out later through
        // flushQueue.
        if (PushSDK.instanceOrNull == null || !enabled || settings.isUserDeletionRequested() || !NetworkMonitor.isConnected) {
            LoggerHolder.logger.verbose("[$TAG] Event ${event.eventId} added to queue")
            trackedEventQueue = (trackedEventQueue + event) as ArrayList<PNTrackedEvent>
            return
        }

        // If the event is an immediate event type, send immediately
        if (event.action.isImmediate) {
            // Immediate events are sent alone to their own endpoint rather than the event stream
            // location; on failure they go to the front so the next flush picks them first.
            sendEvents(arrayListOf(event), event.endpoint) { result ->
                if (result.isFailure) {
                    // Restore on failure, ahead of the queued events
                    this@EventTracker.trackedEventQueue =
                        (arrayListOf(event) + this@EventTracker.trackedEventQueue) as ArrayList<PNTrackedEvent>
                }
            }
            return
        }

        LoggerHolder.logger.verbose("[$TAG] Event ${event.eventId} added to queue")
        trackedEventQueue = (trackedEventQueue + event) as ArrayList<PNTrackedEvent>
    }

    // Send the events to the given url
    fun sendEvents(
        events: ArrayList<PNTrackedEvent>,
        url: String,
        completion: (Result<Boolean>) -> Unit,
    ) {
        // willSend runs on every event before encoding, so whatever it sets on the events is part
        // of the body.
        events.forEach { it.willSend(settings, this@EventTracker.context) }

        synchronized(this@EventTracker.lock) {
            val (httpBody, request) =
                try {
                    val body =
                        if (events.size == 1) {
                            // A single event is encoded as a JSON object, several as a JSON array.
                            Json.encodeToJsonElement(events.first())
                        } else {
                            Json.encodeToJsonElement(events)
                        }
                    body to
                        RequestBuilder()
                            .setMethod(HTTPMethod.POST, HttpBody.of(body))
                            .apply {
                                this.url = url

                                // Add priority header
                                (events.any { it.action.isPriority }).takeIf { it }
                                    ?.run {
                                        // The priority header is added when at least one event's
                                        // action is marked priority.
                                        addPriorityHeader()
                                    }
                            }
                            .let { HttpRequest(it) }
                } catch (e: Throwable) {
                    // Encoding or build failures reach completion synchronously as a failure, and
                    // no request is sent.
                    return completion(Result.failure(e))
                }

            LoggerHolder.logger.debug("[$TAG] Sending ${events.size} events: $httpBody")

            httpClient.send(
                request,
                onSuccess = { _, statusCode, body ->
                    LoggerHolder.logger.debug("[$TAG] Send successful")
                    completion(Result.success(true))
                },
                onFailure = { error ->
                    LoggerHolder.logger.error("[$TAG] Send failed: $error")
                    completion(Result.failure(error))
                    if (events.none { it.action == PNTrackedEventAction.ERROR }) {
                        // A send failure is tracked as an ERROR event only when the failed batch
                        // holds no ERROR event, so a failing error report does not keep producing
                        // further error reports.
                        this.trackError(error, null)
                    }
                },
            )
        }
    }

    companion object {
        private const val TAG = "x"
    }
}
