package com.altero.pugpigaudio.service

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.altero.pugpigaudio.android.AudioActionBroadcastReceiver
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * The playback service: one library session over one player whose playlist is the audio queue.
 * The playlist always ends with a sentinel item that stands for "nothing left to play"
 * (AudioServiceConnection never shows the last item): reaching it pauses playback, and it is put
 * back at the end whenever a controller moves or removes it.
 */
class AudioPlayerService : MediaLibraryService() {

    private var session: MediaLibrarySession? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this).build()
        // Added before the listener, so the queue starts as just the sentinel without a timeline
        // callback.
        player.addMediaItem(0, END_OF_QUEUE)
        player.addListener(QueueListener(player))
        session = MediaLibrarySession.Builder(this, player, SessionCallback()).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? = session

    override fun onDestroy() {
        // The player is released first, then the session built on it.
        session?.run {
            player.release()
            release()
        }
        session = null
        super.onDestroy()
    }

    private inner class SessionCallback : MediaLibrarySession.Callback {
        /**
         * Items added through a connection made only to add them (ADD_MEDIA_ITEMS_HINT) are
         * announced, so a player view that let its connection go reconnects and shows them.
         */
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: List<MediaItem>
        ): ListenableFuture<List<MediaItem>> {
            if (controller.connectionHints.getBoolean(AudioServiceConnection.ADD_MEDIA_ITEMS_HINT)) {
                AudioActionBroadcastReceiver.send(this@AudioPlayerService, AudioActionBroadcastReceiver.Action.MediaItemsAdded)
            }
            // The items go back unchanged, and the session adds them to the playlist as given.
            return Futures.immediateFuture(mediaItems)
        }
    }

    private class QueueListener(private val player: Player) : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            val count = player.mediaItemCount
            // The sentinel is found by its media id, wherever a controller left it.
            val sentinelIndex = (0 until count).firstOrNull { player.getMediaItemAt(it).mediaId == END_OF_QUEUE_ID }
            when (sentinelIndex) {
                // Re-adding or moving changes the timeline again. This listener then runs once
                // more, finds the sentinel last and does nothing, so it cannot loop.
                null -> player.addMediaItem(count, END_OF_QUEUE)
                count - 1 -> {}
                else -> player.moveMediaItem(sentinelIndex, count - 1)
            }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Reaching the sentinel means the real tracks are done, so playback stops rather than
            // sitting on an item with no uri.
            if (mediaItem?.mediaId == END_OF_QUEUE_ID) {
                player.pause()
            }
        }
    }

    companion object {
        private const val END_OF_QUEUE_ID = "com.altero.pugpigaudio.service.AudioPlayerService.END_OF_QUEUE"
        /**
         * Only an id, no uri: it is a marker and never loads media.
         */
        private val END_OF_QUEUE = MediaItem.Builder().setMediaId(END_OF_QUEUE_ID).build()
    }
}
