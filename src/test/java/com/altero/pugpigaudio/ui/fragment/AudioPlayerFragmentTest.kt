/*
 * Robolectric tests that drive the tab container's audio screens against a real playback service,
 * created in the sandbox and handed to the app as the result of its bind. Each test first queues a
 * track through AudioUtil.handleAudioPayload. It then reads the outcome from views: the full
 * player is reached through the news tab's navigation host, and the mini player lives in the
 * activity. The playing flag comes from a short-lived AudioServiceConnection instead. The main
 * looper is idled after each step because connection, navigation and view updates are posted to
 * it, and the static connectionRef array is emptied after each test because it outlives the test
 * instance.
 */
package com.altero.pugpigaudio.ui.fragment

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.media3.session.MediaLibraryService
import androidx.navigation.fragment.NavHostFragment
import com.altero.pugpigaudio.service.AudioPlayerService
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigaudio.util.AudioUtil
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity
import com.google.android.material.slider.Slider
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
import java.time.Duration

/** The audio screens in the tab container, over the playback service. */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<TabContainerActivity>

    @Before
    fun startService() {
        // What the system does when the app binds to its playback service.
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        // Robolectric hands this binder to any bindService call for the service's component, so
        // the app's connection reaches the service created above; it is registered before the
        // activity is built because the activity may bind during setup.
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

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The title doubles as the track id and as the file name in the URL, so each title gives a
     * distinct track.
     */
    private fun playAudio(title: String) {
        AudioUtil.handleAudioPayload(controller.get(), JSONObject()
            .put("id", title).put("url", "https://localhost/audio/$title.mp3").put("title", title))
        idle()
    }

    /**
     * Opens a second connection: onStart connects it, idling lets its delegate receive the current
     * playback state, and onStop releases it before the flag is returned. If no state callback
     * arrives, the result stays false.
     */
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

        // The link is expected to move the news tab's navigation host, found by its fragment tag,
        // to the audio player destination.
        val host = controller.get().supportFragmentManager.findFragmentByTag("tab:news") as NavHostFragment
        assertEquals(R.id.audio_player_fragment, host.navController.currentDestination?.id)
        // The primary navigation fragment is the destination now on screen, so its view holds the
        // player's controls.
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
        // The mini player is part of the activity's layout before anything plays; only its inner
        // root changes visibility.
        val mini = controller.get().findViewById<View>(R.id.start_mini_player)
        assertFalse(mini.findViewById<View>(R.id.root).isShown)

        playAudio("Evening news")

        assertTrue(mini.findViewById<View>(R.id.root).isShown)
        assertEquals("Evening news", mini.findViewById<android.widget.TextView>(R.id.title).text.toString())
    }

    /** The player's slider and times follow the playing track; the rate button speeds it up and a tap on the slider seeks. */
    @Test
    fun sliderAndTimesFollowThePlayingTrackAndControlIt() {
        AudioUtil.handleAudioPayload(controller.get(), JSONObject().put("id", "Long read")
            .put("url", "https://localhost/audio/long.mp3").put("title", "Long read").put("duration", 300))
        idle()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/audioplayer")))
        idle()
        val host = controller.get().supportFragmentManager.findFragmentByTag("tab:news") as NavHostFragment
        val player = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        val slider = player.findViewById<Slider>(R.id.seek_slider)
        fun text(id: Int) = player.findViewById<TextView>(id).text.toString()

        // Moves the looper clock on by 10.7 s. The elapsed label shows 0:10, whole seconds only,
        // and the length shows the payload's 300 s as 5:00. The slider, in milliseconds, must read
        // between 9,750 and 10,750.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_700))
        assertEquals("0:10", text(R.id.time_elapsed))
        assertEquals("5:00", text(R.id.track_length))
        assertEquals(10_250f, slider.value, 500f)

        player.findViewById<View>(R.id.playback_rate).performClick()
        assertEquals("1.25x", text(R.id.playback_rate))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8_000))
        // Expected position: the 10,700 ms reached so far plus 7,500 ms played at 1.25x, so 10,700
        // + 9,375 = 20,075 ms, with 1 s allowed either way.
        assertEquals(10_700f + 7_500f * 1.25f, slider.value, 1_000f)

        val now = SystemClock.uptimeMillis()
        // A down then an up at the slider's centre is a tap at half its range. On the 300 s track
        // that is 150 s, shown as 2:30 once the seek has reached the views.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, slider.width / 2f, slider.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("2:30", text(R.id.time_elapsed))
    }
}
