package com.altero.pugpigaudio.ui.fragment

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.media3.session.MediaLibraryService
import androidx.navigation.fragment.NavHostFragment
import com.altero.pugpigaudio.service.AudioPlayerService
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigaudio.util.AudioUtil
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The audio screens in the tab container, over the playback service. */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<TabContainerActivity>

    @Before
    fun startService() {
        // What the system does when the app binds to its playback service.
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioPlayerService::class.java),
            service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE))
        )
        controller = Robolectric.buildActivity(TabContainerActivity::class.java).setup()
        idle()
    }

    @After
    fun forgetConnections() {
        AudioServiceConnection.connectionRef.fill(null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun playAudio(title: String) {
        AudioUtil.handleAudioPayload(controller.get(), JSONObject()
            .put("id", title).put("url", "https://localhost/audio/$title.mp3").put("title", title))
        idle()
    }

    private fun isPlaying(): Boolean {
        var playing = false
        val connection = AudioServiceConnection(app, object : AudioServiceConnection.Companion.SimpleDelegate() {
            override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) { playing = isPlaying }
        })
        connection.onStart()
        idle()
        connection.onStop()
        return playing
    }

    /** The /c/audioplayer link opens the player on the playing track; its play/pause control pauses it. */
    @Test
    fun audioPlayerLinkShowsTheTrackAndPausesIt() {
        playAudio("Morning briefing")
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/audioplayer")))
        idle()

        val host = controller.get().supportFragmentManager.findFragmentByTag("tab:news") as NavHostFragment
        assertEquals(R.id.audio_player_fragment, host.navController.currentDestination?.id)
        val player = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertEquals("Morning briefing", player.findViewById<android.widget.TextView>(R.id.title).text.toString())
        assertTrue(isPlaying())

        player.findViewById<View>(R.id.play_pause).performClick()
        idle()
        assertFalse(isPlaying())
    }

    /** The mini player stays hidden on an empty queue and appears, with the title, once a track is queued. */
    @Test
    fun miniPlayerAppearsOnceATrackIsQueued() {
        val mini = controller.get().findViewById<View>(R.id.start_mini_player)
        assertFalse(mini.findViewById<View>(R.id.root).isShown)

        playAudio("Evening news")

        assertTrue(mini.findViewById<View>(R.id.root).isShown)
        assertEquals("Evening news", mini.findViewById<android.widget.TextView>(R.id.title).text.toString())
    }
}
