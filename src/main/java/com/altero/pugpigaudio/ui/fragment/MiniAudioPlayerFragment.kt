/*
 * Hides its bar until the Delegate reports a current track, and hides it again on disconnect. Like
 * the full player, it opens its own AudioServiceConnection in onStart and drops it in onStop. Its
 * buttons act on the MediaBrowser the Delegate stored and do nothing before a connection exists.
 * Play/pause reads isPlaying from the browser at click time.
 */
package com.altero.pugpigaudio.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import com.altero.pugpigaudio.domain.title
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.NavGraphDirections
import com.altero.pugpigbolt.databinding.FragmentMiniAudioPlayerBinding
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity

/**
 * The tab container's mini player: shown while the queue has a current track, with its title,
 * play/pause and skip back; tapping it opens the full player, and dismiss (uncovered by swiping the
 * bar aside) stops playback and clears the queue.
 */
class MiniAudioPlayerFragment : Fragment() {

    private var _binding: FragmentMiniAudioPlayerBinding? = null
    private val binding get() = _binding!!
    private var connection: AudioServiceConnection? = null
    private var browser: MediaBrowser? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMiniAudioPlayerBinding.inflate(inflater, container, false)
        binding.theme = App.getTheme()
        // Hidden from the start so no empty bar shows before the connection reports a track.
        binding.root.isVisible = false
        binding.miniPlayer.setOnClickListener {
            (activity as? TabContainerActivity)?.navigate(NavGraphDirections.actionGlobalAudioPlayer())
        }
        binding.playPause.setOnClickListener {
            browser?.run { if (isPlaying) pause() else play() }
        }
        binding.skipBehind.setOnClickListener {
            // Clamped at 0: from 10 s into a track, skipping back 15 s seeks to the start.
            browser?.run { seekTo(currentMediaItemIndex, (currentPosition - SKIP_MS).coerceAtLeast(0)) }
        }
        binding.dismiss.setOnClickListener {
            val connection = connection ?: return@setOnClickListener
            browser?.pause()
            // Removes every item the connection lists, starting at index 0; pausing first stops
            // the sound before the queue empties.
            connection.removeMediaItems(0, connection.getMediaItems().size)
            App.getAnalytics().trackAudioDismiss("button")
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        connection = AudioServiceConnection(requireContext(), Delegate()).also { it.onStart() }
    }

    override fun onStop() {
        connection?.onStop()
        connection = null
        super.onStop()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private inner class Delegate : AudioServiceConnection.Companion.SimpleDelegate() {
        override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
            browser = mediaBrowser
        }

        override fun onAudioServiceDisconnected() {
            browser = null
            // Without a connection the controls cannot act, so the bar is hidden.
            _binding?.root?.isVisible = false
        }

        override fun onCurrentTrackChanged(mediaItem: MediaItem?) {
            val binding = _binding ?: return
            // A null track hides the bar; any other track shows the bar with that track's title.
            binding.root.isVisible = mediaItem != null
            binding.title.text = mediaItem?.title ?: ""
        }

        override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) {
            val binding = _binding ?: return
            binding.playPause.isPlaying = isPlaying
            // The buffering indicator shows only in STATE_BUFFERING; the button redraws only when
            // isPlaying actually changes.
            binding.buffering.isVisible = playbackState == Player.STATE_BUFFERING
        }
    }

    private companion object {
        const val SKIP_MS = 15_000L
    }
}
