/*
 * Holds one Media3 MediaBrowser connection to AudioPlayerService and relays player state to a
 * Delegate. onStart marks the object active, starts an asynchronous connect and registers a
 * receiver that retries the connect when items are added and no attempt is pending; onStop undoes
 * all three. When the browser future completes, setMediaBrowser pushes the current state to the
 * delegate and attaches a Listener for later changes. The queue helpers leave the last timeline
 * item out of the visible list. The companion keeps two static slots for short-lived connections
 * that add items; each new one stops the one it replaced after it connects.
 */
package com.altero.pugpigaudio.service

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.altero.pugpigaudio.android.AudioActionBroadcastReceiver
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppUtils

/**
 * hints are sent to the service as connection hints when the browser is built.
 */
class AudioServiceConnection(val context: Context, val delegate: Delegate?, val hints: Bundle = bundleOf()) {

    /**
     * When a connection completes, setMediaBrowser calls these in this order: connected, current
     * track, items, commands, then playback state.
     */
    interface Delegate {
        fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser)
        fun onAudioServiceDisconnected()
        fun onAvailableCommandsChanged(availableCommands: Player.Commands)
        fun onCurrentTrackChanged(mediaItem: MediaItem?)
        fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean)
        fun onMediaItemsChanged(mediaItems: List<MediaItem>)
    }

    companion object {

        /**
         * No-op defaults, so anonymous subclasses override only the callbacks they need.
         */
        open class SimpleDelegate() : Delegate {
            override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {}
            override fun onAudioServiceDisconnected() {}
            override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
            override fun onCurrentTrackChanged(mediaItem: MediaItem?) {}
            override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) {}
            override fun onMediaItemsChanged(mediaItems: List<MediaItem>) {}
        }

        /**
         * Slot 0 holds the latest connection made by addMediaItems and slot 1 the latest from
         * addMediaItem. Each stays started until the next call for the same slot connects and
         * stops it.
         */
        val connectionRef = arrayOfNulls<AudioServiceConnection>(2)

        /**
         * Slot 0 is checked first. A stored connection whose browser has not connected yet returns
         * 0 itself instead of falling through to slot 1.
         */
        fun getQueueLength(): Int {
            connectionRef[0]?.let {
                return it.getQueueLength()
            }
            connectionRef[1]?.let {
                return it.getQueueLength()
            }

            return 0
        }

        fun pause(context: Context) {
            // This connection is not stored in a slot. It pauses playback and then stops itself
            // from inside its own connect callback.
            AudioServiceConnection(context, object : Companion.SimpleDelegate() {
                override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
                    mediaBrowser.pause()
                    connection.onStop()
                }
            }).onStart()
        }

        fun addMediaItem(context: Context, mediaItem: MediaItem, addToFront: Boolean, shouldPlay: Boolean) {
            val connection = AudioServiceConnection(
                context,
                object : Companion.SimpleDelegate() {
                    private var previous: AudioServiceConnection? = connectionRef[1]
                    override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
                        connection.addMediaItem(mediaItem, addToFront, shouldPlay)
                        // The old connection is stopped only after the new one has connected and
                        // added the item. Clearing previous stops a repeated connect callback from
                        // stopping it again, because a second unregisterReceiver would throw.
                        previous?.onStop()
                        previous = null
                    }
                },
                bundleOf(Pair(ADD_MEDIA_ITEMS_HINT, true))
            )
            connectionRef[1] = connection
            connection.onStart()
        }

        fun addMediaItems(context: Context, mediaItems: List<MediaItem>) {
            val connection = AudioServiceConnection(
                context,
                object : Companion.SimpleDelegate() {
                    private var previous: AudioServiceConnection? = connectionRef[0]
                    override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
                        connection.addMediaItems(mediaItems)
                        previous?.onStop()
                        previous = null
                    }
                },
                bundleOf(Pair(ADD_MEDIA_ITEMS_HINT, true))
            )
            connectionRef[0] = connection
            connection.onStart()
        }

        const val ADD_MEDIA_ITEMS_HINT = "com.altero.pugpigaudio.service.AudioServiceConnection.ADD_MEDIA_ITEMS_HINT"
    }

    /**
     * Set by onStart and cleared by onStop; connectToService does nothing while it is false.
     */
    private var isActive = false
    private var mediaBrowserFuture: ListenableFuture<MediaBrowser>? = null
    private var mediaBrowser: MediaBrowser? = null
    /**
     * A non-null future means an attempt is already pending or connected. Only a MediaItemsAdded
     * broadcast after a disconnect starts a new attempt.
     */
    private val audioActionBroadcastReceiver = AudioActionBroadcastReceiver { action ->
        // Connect once media items are added, unless a connection attempt already exists
        if (mediaBrowserFuture == null) {
            if (action == AudioActionBroadcastReceiver.Action.MediaItemsAdded) {
                connectToService()
            }
        }
    }

    fun onStart() {
        // This must come before connectToService, which returns at once while the object is
        // inactive.
        isActive = true
        connectToService()
        ContextCompat.registerReceiver(
            context,
            audioActionBroadcastReceiver,
            audioActionBroadcastReceiver.intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    fun onStop() {
        isActive = false
        disconnectFromService()
        context.unregisterReceiver(audioActionBroadcastReceiver)
    }

    /**
     * Does nothing when audio is disabled, so mediaBrowserFuture stays null and the receiver may
     * retry later.
     */
    private fun connectToService() {
        if (!isActive) return

        if (AppUtils.isAudioEnabled()) {
            val sessionToken = SessionToken(context, ComponentName(context, AudioPlayerService::class.java))
            mediaBrowserFuture = MediaBrowser.Builder(context, sessionToken).setConnectionHints(hints).buildAsync()
            // The direct executor runs this on whatever thread completes the future. The null
            // check keeps an already-set browser from being replaced.
            mediaBrowserFuture!!.addListener({
                if (mediaBrowser == null) {
                    try {
                        val future = mediaBrowserFuture
                        // A cancelled or failed future is skipped or makes get throw. The
                        // exception is logged and the connection stays without a browser.
                        if (future?.isDone == true && !future.isCancelled) {
                            val browser = future.get()
                            setMediaBrowser(browser)
                        }
                    } catch (e: Exception) {
                        App.getLog().w("AudioServiceConnection: unable to get media browser: %s", "$e")
                    }
                }
            }, MoreExecutors.directExecutor())
        }
    }

    /**
     * Releasing the future also releases the browser. Clearing both fields lets the receiver
     * reconnect later, and nothing happens if no attempt exists.
     */
    fun disconnectFromService() {
        if (AppUtils.isAudioEnabled()) {
            mediaBrowserFuture?.let {
                MediaBrowser.releaseFuture(it)
                mediaBrowserFuture = null
                mediaBrowser = null
                delegate?.onAudioServiceDisconnected()
            }
        }
    }

    /**
     * The listener is added inside the delegate block, so with a null delegate no listener is
     * attached. It is attached after the initial state has been pushed.
     */
    private fun setMediaBrowser(mediaBrowser: MediaBrowser) {
        if (AppUtils.isAudioEnabled()) {
            this.mediaBrowser = mediaBrowser
            this.delegate?.apply {
                onAudioServiceConnected(this@AudioServiceConnection, mediaBrowser)
                onCurrentTrackChanged(getCurrentMediaItem())
                onMediaItemsChanged(getMediaItems())
                onAvailableCommandsChanged(mediaBrowser.availableCommands)
                onPlaybackStateChanged(mediaBrowser.playbackState, mediaBrowser.isPlaying)
                mediaBrowser.addListener(Listener(mediaBrowser))
            }
        }
    }

    /**
     * Both getters return null until the browser has connected.
     */
    fun getCurrentDuration(): Long? {
        return mediaBrowser?.duration
    }

    fun getCurrentPosition(): Long? {
        return mediaBrowser?.currentPosition
    }

    /**
     * Returns null when the current index is the last timeline window. With windowCount 4, index 2
     * gives its item and index 3 gives null.
     */
    fun getCurrentMediaItem(): MediaItem? {
        val browser = mediaBrowser
        if (browser != null) {
            if (browser.currentMediaItemIndex <  browser.currentTimeline.windowCount - 1) {
                return browser.currentMediaItem
            }
        }
        return null
    }

    /**
     * Lists windows 0 to windowCount − 2; for example windowCount 4 gives indexes 0, 1 and 2. A
     * count of 0 or 1 gives an empty range.
     */
    fun getMediaItems(): List<MediaItem> {
        val browser = mediaBrowser
        if (browser != null) {
            return (0 until browser.currentTimeline.windowCount - 1).map { index ->
                browser.getMediaItemAt(index)
            }
        }
        return emptyList()
    }

    fun getCurrentMediaItemIndex(): Int {
        // -1 means the browser is not connected.
        return mediaBrowser?.currentMediaItemIndex ?: -1
    }

    fun isEmpty(): Boolean {
        // True when there is at most one window, which matches getMediaItems returning an empty
        // list. An unconnected browser also counts as empty.
        return (mediaBrowser?.currentTimeline?.windowCount ?: 0) <= 1
    }

    /**
     * Without a browser nothing is sent and completion is never called. Otherwise completion gets
     * true only for RESULT_SUCCESS, and false for other codes or a failed future.
     */
    fun sendCustomCommand(sessionCommand: SessionCommand, args: Bundle, completion: ((wasSuccessful: Boolean) -> Unit)? = null) {
        val browser = mediaBrowser
        if (browser != null) {
            val future = browser.sendCustomCommand(sessionCommand, args)
            completion?.let {
                Futures.addCallback(future, object : FutureCallback<SessionResult?> {
                    override fun onSuccess(result: SessionResult?) {
                        it(result?.resultCode == SessionResult.RESULT_SUCCESS)
                    }

                    override fun onFailure(t: Throwable) {
                        it(false)
                    }
                }, MoreExecutors.directExecutor())
            }
        }
    }

    fun moveMediaItem(fromIndex: Int, toIndex: Int) {
        // An out-of-range index throws. The exception is logged and swallowed, as in the other
        // queue edits, and nothing happens without a browser.
        try {
            mediaBrowser?.moveMediaItem(fromIndex, toIndex)
        } catch (e: Exception) {
            App.getLog().w("AudioServiceConnection: unable to move media item: %s", "$e")
        }
    }

    fun removeMediaItem(removeIndex: Int) {
        try {
            mediaBrowser?.removeMediaItem(removeIndex)
        } catch (e: Exception) {
            App.getLog().w("AudioServiceConnection: unable to remove media item: %s", "$e")
        }
    }

    fun removeMediaItems(fromIndex: Int, toIndex: Int) {
        try {
            mediaBrowser?.removeMediaItems(fromIndex, toIndex)
        } catch (e: Exception) {
            App.getLog().w("AudioServiceConnection: unable to remove media items: %s", "$e")
        }
    }

    fun addMediaItem(mediaItem: MediaItem, addToFront: Boolean, play: Boolean) {
        try {
            mediaBrowser?.apply {
                val currentMediaItemIndex = currentMediaItemIndex
                // True when the current item is the final entry.
                val currentMediaItemAtEnd = currentMediaItemIndex ==  this.mediaItemCount - 1
                val emptyStart = this.mediaItemCount <= 1
                // Not at the front means inserting just before the last item, e.g. index 4 of 5.
                // At the front it goes after the current item, e.g. count 5, current 1, no play →
                // index 2. It replaces the current slot when playing or at the end.
                val addIndex =
                    if (!addToFront || isEmpty()) this.mediaItemCount - 1
                    else currentMediaItemIndex + if (play || currentMediaItemAtEnd) 0 else 1
                addMediaItem(addIndex, mediaItem)
                // && binds tighter than ||, so this is play || (addToFront && (emptyStart ||
                // currentMediaItemAtEnd)).
                val shouldPlay = play || addToFront && (emptyStart || currentMediaItemAtEnd)
                // When the current item was at the end, the insert index equals the current index,
                // so the new item takes its place. Seeking there selects it, and playWhenReady
                // decides whether it starts.
                if (shouldPlay || currentMediaItemAtEnd) {
                    seekTo(addIndex, 0)
                    setPlayWhenReady(shouldPlay)
                    if (shouldPlay) {
                        play()
                    }
                }
                // This resolves to this instance's getQueueLength, counted after the insert.
                App.getAnalytics().trackAudioAddToQueue(mediaItem, getQueueLength())
            }

        } catch (e: Exception) {
            App.getLog().w("AudioServiceConnection: unable to add media item: %s", "$e")
        }
    }

    fun addMediaItems(inputMediaItems: List<MediaItem>) {
        // Empty input returns before the browser is touched, so playback is not restarted.
        if (inputMediaItems.isEmpty()) {
            return
        }
        try {
            mediaBrowser?.apply {
                val safeCurrentMediaItemIndex = (mediaItemCount - 1).coerceAtLeast(0)
                // If the current item is not the last, insert right after it, clamped to the
                // count: count 5, current 1 → 2. If it is the last, insert at its index, e.g. 4,
                // so it is pushed after the new items.
                val addIndex =
                    if (safeCurrentMediaItemIndex != currentMediaItemIndex)
                        (currentMediaItemIndex + 1).coerceAtMost(mediaItemCount)
                    else currentMediaItemIndex
                addMediaItems(addIndex, inputMediaItems)
                // Playback always moves to the first inserted item and starts.
                seekTo(addIndex, 0)
                setPlayWhenReady(true)
                play()
                // Every item is tracked with the same queue length, taken after the whole batch
                // was inserted.
                for (item in inputMediaItems) {
                    App.getAnalytics().trackAudioAddToQueue(item, getQueueLength())
                }
            }

        } catch (e: Exception) {
            App.getLog().w("AudioServiceConnection: unable to add media items: %s", "$e")
        }
    }

    fun getQueueLength(): Int {
        val browser = mediaBrowser ?: return 0
        // Counts the items after the current one, leaving out the last. Count 6, index 2 → 6 − 2 −
        // 2 = 2; index 5 → −1, clamped to 0.
        return (browser.mediaItemCount - browser.currentMediaItemIndex - 2).coerceAtLeast(0)
    }

    /**
     * Bound to the browser it was attached to. Track and list changes are re-read through
     * getCurrentMediaItem and getMediaItems, so the last-window rule applies to them too.
     */
    private inner class Listener(private val mediaBrowser: MediaBrowser) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            delegate?.onPlaybackStateChanged(playbackState, mediaBrowser.isPlaying)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // A change in isPlaying is sent through the same delegate method, along with the
            // current playback state.
            delegate?.onPlaybackStateChanged(mediaBrowser.playbackState, mediaBrowser.isPlaying)
        }

        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
            delegate?.onAvailableCommandsChanged(availableCommands)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            delegate?.onCurrentTrackChanged(getCurrentMediaItem())
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            super.onTimelineChanged(timeline, reason)
            delegate?.onMediaItemsChanged(getMediaItems())
        }
    }
}
