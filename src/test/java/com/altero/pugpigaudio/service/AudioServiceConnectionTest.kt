/*
 * Tests audio handed from web content to AudioPlayerService and watched through
 * AudioServiceConnection. Before each test the service is created and its binder registered with
 * the shadow application, so a bind reaches that instance. After each test the static
 * connectionRef array is cleared so connections do not carry over. Watcher keeps the latest
 * callback values for the assertions to read.
 */
package com.altero.pugpigaudio.service

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService
import com.altero.pugpigaudio.util.AudioUtil
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService
import com.altero.pugpigbolt.ui.webview.WebViewHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Audio from web content to the playback service, and the connections that watch the queue. */
@RunWith(RobolectricTestRunner::class)
class AudioServiceConnectionTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: FragmentActivity

    /** What a player view's connection was last told. */
    private class Watcher : AudioServiceConnection.Companion.SimpleDelegate() {
        var connected = false
        var track: MediaItem? = null
        var queue: List<MediaItem> = emptyList()
        var isPlaying = false

        override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) { connected = true }
        override fun onAudioServiceDisconnected() { connected = false }
        override fun onCurrentTrackChanged(mediaItem: MediaItem?) { track = mediaItem }
        override fun onMediaItemsChanged(mediaItems: List<MediaItem>) { queue = mediaItems }
        override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) { this.isPlaying = isPlaying }
    }

    @Before
    fun startService() {
        // What the system does when the app binds to its playback service.
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        // Binding to this component now returns the binder that onBind gave for the media library
        // service interface action.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioPlayerService::class.java),
            service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE))
        )
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun forgetConnections() {
        // fill(null) empties each slot of the existing array rather than replacing it.
        AudioServiceConnection.connectionRef.fill(null)
    }

    /**
     * Runs the tasks queued on the main looper, letting posted calls finish before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun track(id: String) = JSONObject()
        .put("id", id).put("url", "https://localhost/audio/$id.mp3").put("title", id).put("duration", 90)

    /** A page's playAudio call puts the track at the head of the queue and plays it. */
    @Test
    fun bridgePlayAudioQueuesAndPlaysTheTrack() {
        val page = Fragment()
        // commitNow adds the fragment synchronously, so it is attached before the web view is
        // configured for it.
        activity.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        val webView = WebView(activity)
        WebViewHelper.configureWebView(page, webView, "page", true, false)
        // The bridge is the JavaScript interface that configureWebView registered on the web view.
        val bridge = shadowOf(webView).getJavascriptInterface("pugpigBridgeService") as PugpigBridgeService

        // The track is passed as JSON text, in the form a page would send.
        bridge.playAudio(track("one").toString())
        idle()

        val watcher = Watcher()
        // The watching connection starts only after the track is queued, so it sees state that the
        // service already holds.
        AudioServiceConnection(app, watcher).onStart()
        idle()
        assertEquals(listOf("one"), watcher.queue.map { it.mediaId })
        assertEquals("one", watcher.track?.mediaId)
        assertTrue(watcher.isPlaying)
    }

    /**
     * A connection that let its browser go (an empty queue) is brought back when tracks are added
     * through another connection, and then sees them.
     */
    @Test
    fun releasedConnectionReconnectsWhenTracksAreAdded() {
        val watcher = Watcher()
        val playerView = AudioServiceConnection(app, watcher)
        playerView.onStart()
        idle()
        // A new connection starts on an empty queue, which is the case in which it may let its
        // browser go.
        assertTrue(playerView.isEmpty())
        playerView.disconnectFromService()
        assertFalse(watcher.connected)

        // add_to_front and play are both false, so the track is queued without being played, and
        // isPlaying stays false.
        AudioUtil.handleAudioPayload(activity, track("two").put("add_to_front", false).put("play", false))
        idle()

        // The reconnection comes from the track added through another path, not from calling
        // onStart again.
        assertTrue(watcher.connected)
        assertEquals(listOf("two"), watcher.queue.map { it.mediaId })
        assertEquals("two", playerView.getCurrentMediaItem()?.mediaId)
        assertFalse(watcher.isPlaying)
        playerView.onStop()
        // After onStop the connection reports no current item.
        assertNull(playerView.getCurrentMediaItem())
    }
}
