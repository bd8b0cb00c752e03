/*
 * Builds the views in onCreateView, opens its AudioServiceConnection in onStart and drops it in
 * onStop, and keeps the MediaBrowser that the connection's Delegate hands it. The Delegate's
 * callbacks fill in the title, the play/pause icon and the queue list, and a main-thread runnable
 * calls showProgress every half second while the screen is started. The controls act on the stored
 * browser and do nothing until one has connected; isPlaying is the last state the Delegate
 * reported and decides whether play/pause pauses or plays.
 */
package com.altero.pugpigaudio.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altero.pugpigaudio.domain.title
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigaudio.util.TimeUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentAudioPlayerBinding

/**
 * The full audio player: the current track, the transport controls and the queue. Every control
 * acts on the playback service through this screen's own AudioServiceConnection. While it is
 * started, the seek slider, elapsed time and track length follow the playing track.
 */
class AudioPlayerFragment : Fragment() {

    private var _binding: FragmentAudioPlayerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; callbacks that may come later read
     * _binding and skip when it is null.
     */
    private val binding get() = _binding!!
    private var connection: AudioServiceConnection? = null
    private var browser: MediaBrowser? = null
    private var isPlaying = false
    private val queueAdapter = QueueAdapter()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs showProgress now and re-posts itself every PROGRESS_TICK_MS; removing it in onStop is
     * what ends the loop.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            showProgress()
            handler.postDelayed(this, PROGRESS_TICK_MS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAudioPlayerBinding.inflate(inflater, container, false)
        binding.theme = App.getTheme()
        binding.toolbar.setNavigationIcon(R.drawable.close)
        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        binding.playingNow.heading.setText(R.string.audio_now_playing)
        binding.playingNow.playingNothingMessage.setText(R.string.audio_nothing_playing)
        binding.mediaItemList.layoutManager = LinearLayoutManager(requireContext())
        binding.mediaItemList.adapter = queueAdapter

        binding.controls.playPause.setOnClickListener {
            val browser = browser ?: return@setOnClickListener
            // With no current track there is nothing to toggle or to report to analytics.
            val track = connection?.getCurrentMediaItem() ?: return@setOnClickListener
            if (isPlaying) {
                browser.pause()
                App.getAnalytics().trackAudioPause(track, browser.currentPosition, browser.duration)
            } else {
                browser.play()
                App.getAnalytics().trackAudioPlay(track, browser.currentPosition, browser.duration)
            }
        }
        binding.controls.skipAhead.setOnClickListener { seekBy(SKIP_MS) }
        binding.controls.skipBehind.setOnClickListener { seekBy(-SKIP_MS) }
        // When the current track is last, the next index falls outside the queue and playTrackAt
        // ignores it; from the first track, previous gives -1, which is also ignored.
        binding.controls.nextTrack.setOnClickListener { playTrackAt(currentIndex() + 1) }
        binding.controls.previousTrack.setOnClickListener { playTrackAt(currentIndex() - 1) }
        binding.controls.seekSlider.addOnChangeListener { _, value, fromUser ->
            val browser = browser
            // Only user drags seek: showProgress also sets the slider value every tick, and
            // without the fromUser check each of those updates would seek back to the position
            // just shown.
            if (fromUser && browser != null) browser.seekTo(browser.currentMediaItemIndex, value.toLong())
        }
        binding.controls.playbackRate.setOnClickListener {
            val browser = browser ?: return@setOnClickListener
            // A speed not in the list gives indexOf -1, so next is 0 and playback returns to 1x;
            // from 0.75 (index 4) next is 5, which wraps to index 0.
            val next = PLAYBACK_RATES.indexOf(browser.playbackParameters.speed) + 1
            browser.setPlaybackSpeed(PLAYBACK_RATES[next % PLAYBACK_RATES.size])
            showProgress()
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // A fresh connection is made on each start; the Delegate fills in browser once the service
        // connects.
        connection = AudioServiceConnection(requireContext(), Delegate()).also { it.onStart() }
        progressTick.run()
    }

    override fun onResume() {
        super.onResume()
        App.getAnalytics().trackAudioPlayerAppear()
    }

    override fun onStop() {
        // The tick is removed before the connection goes, so the refresh loop does not outlive the
        // started state.
        handler.removeCallbacks(progressTick)
        connection?.onStop()
        connection = null
        super.onStop()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    /** The playing track's position and length on the slider and the two times, and the playback rate. */
    private fun showProgress() {
        val controls = _binding?.controls ?: return
        // An unset or non-positive duration counts as unknown (null), which disables the slider
        // and blanks the track length.
        val duration = connection?.getCurrentDuration()?.takeUnless { TimeUtils.isUnset(it) || it <= 0 }
        // The position is clamped into 0..duration so the slider value never exceeds valueTo; with
        // no duration it is only kept non-negative.
        val position = (connection?.getCurrentPosition() ?: 0L).coerceIn(0L, duration ?: Long.MAX_VALUE)
        controls.timeElapsed.text = formatTime(position)
        controls.trackLength.text = duration?.let { formatTime(it) } ?: ""
        controls.seekSlider.isEnabled = duration != null
        // valueTo is set before value; with no known length the range becomes 0..1 and the value
        // 0, which keeps the disabled slider valid.
        controls.seekSlider.valueTo = (duration ?: 1L).toFloat()
        controls.seekSlider.value = if (duration != null) position.toFloat() else 0f
        val rate = browser?.playbackParameters?.speed ?: 1f
        // Whole rates drop the decimals: 2f shows "2x" and 1.25f shows "1.25x".
        controls.playbackRate.text = "${if (rate % 1f == 0f) rate.toInt().toString() else rate.toString()}x"
    }

    private fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        // Hours appear only from one hour up: 3725000 ms is 3725 s, shown as "1:02:05"; 125000 ms
        // is 125 s, shown as "2:05".
        return if (seconds >= 3600) String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    private fun currentIndex() = connection?.getCurrentMediaItemIndex() ?: -1

    private fun seekBy(deltaMs: Long) {
        val browser = browser ?: return
        if (connection?.getCurrentMediaItem() == null) return
        // Seeking back past the start stops at 0, so 5 s minus 15 s seeks to 0; forward seeks are
        // not capped here.
        browser.seekTo(browser.currentMediaItemIndex, (browser.currentPosition + deltaMs).coerceAtLeast(0))
    }

    /** Starts the queue's track at index; indexes outside the queue (the trailing sentinel included) do nothing. */
    private fun playTrackAt(index: Int) {
        val browser = browser ?: return
        // items holds what onMediaItemsChanged last delivered, so the bounds check uses the queue
        // as the list shows it.
        if (index !in queueAdapter.items.indices) return
        browser.seekTo(index, 0)
        browser.play()
    }

    private inner class Delegate : AudioServiceConnection.Companion.SimpleDelegate() {
        override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
            // Until this runs, and again after a disconnect, browser is null and the controls
            // return early.
            browser = mediaBrowser
            showProgress()
        }

        override fun onAudioServiceDisconnected() {
            browser = null
        }

        override fun onCurrentTrackChanged(mediaItem: MediaItem?) {
            val playingNow = _binding?.playingNow ?: return
            playingNow.title.text = mediaItem?.title ?: ""
            playingNow.title.isVisible = mediaItem != null
            playingNow.playingNothingMessage.isVisible = mediaItem == null
            // Rebinds every row so the bold text moves to the new current index.
            queueAdapter.notifyDataSetChanged()
            showProgress()
        }

        override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) {
            // Stored for the play/pause click, which chooses between pause and play from this
            // value rather than from the browser.
            this@AudioPlayerFragment.isPlaying = isPlaying
            val theme = App.getTheme()
            _binding?.controls?.playPause?.apply {
                setImageDrawable(if (isPlaying) theme.audioplayer_control_pausebutton_image else theme.audioplayer_control_playbutton_image)
                imageTintList = ColorStateList.valueOf(
                    if (isPlaying) theme.audioplayer_control_pausebutton_tintcolor else theme.audioplayer_control_playbutton_tintcolor)
            }
        }

        override fun onMediaItemsChanged(mediaItems: List<MediaItem>) {
            // The list is replaced whole and redrawn; playTrackAt passes a row index straight to
            // seekTo, so rows are taken to be in the player's order.
            queueAdapter.items = mediaItems
            queueAdapter.notifyDataSetChanged()
        }
    }

    /** One row per queued track, the current one in bold; tapping a row plays it. */
    private inner class QueueAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<MediaItem> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val theme = App.getTheme()
            (holder.itemView as TextView).apply {
                text = items[position].title
                setTextColor(theme.audioplayer_tracklist_cell_title_textcolor)
                setTypeface(theme.audioplayer_tracklist_cell_title_font,
                    if (position == currentIndex()) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
            }
            // Reads the holder's position at click time, so a row moved since binding plays its
            // present index; NO_POSITION (-1) falls outside the queue and does nothing.
            holder.itemView.setOnClickListener { playTrackAt(holder.bindingAdapterPosition) }
        }
    }

    private companion object {
        const val SKIP_MS = 15_000L
        const val PROGRESS_TICK_MS = 500L
        /** The rates the rate button steps through, in order, from normal speed. */
        val PLAYBACK_RATES = listOf(1f, 1.25f, 1.5f, 2f, 0.75f)
    }
}
