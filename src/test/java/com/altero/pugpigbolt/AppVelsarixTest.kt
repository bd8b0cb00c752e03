/*
 * One Robolectric test following a push from token to tap, checked at the push backend that
 * SdkTestSupport starts before the test and stops after it. The analytics modules are loaded with
 * a config carrying a push key. The app's push dispatcher is then fed a new token, an analytics
 * event and a received remote message. The posted notification's content intent is replayed into
 * the SDK's opened-receiver activity, which should record a click and start a view intent for the
 * landing URL.
 */
package com.altero.pugpigbolt

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import com.altero.pugpigbolt.net.analytics.AnalyticsModules
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider
import com.google.firebase.messaging.RemoteMessage
import com.velsarix.android.PNNotificationOpenedReceiver
import com.velsarix.android.PushSDK
import com.velsarix.android.SdkTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pushbackend.PushBackend

@RunWith(RobolectricTestRunner::class)
class AppVelsarixTest {
    private lateinit var backend: PushBackend

    @Before
    fun setUp() {
        backend = SdkTestSupport.startBackend()
    }

    @After
    fun tearDown() {
        SdkTestSupport.tearDown(backend)
    }

    @Test
    fun theAppStartsThePushSdkAndATappedPushOpensItsLinkInTheApp() {
        AnalyticsModules.load(App.getAnalytics(), configWithVelsarix("test-app-key"))
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.isLoaded }
        val push = App.getAnalytics().pushDispatcher

        push.onNewToken("fcm-token-1")
        // The SDK may first register its own token; the new one then goes with the next batch (every 15 s).
        SdkTestSupport.awaitOnMain(20_000) { backend.subscribers().any { it.token == "fcm-token-1" } }

        // A resumed activity puts the app in front; the session start is then awaited for up to 30
        // s.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        SdkTestSupport.awaitOnMain(30_000) { "session_start" in backend.eventNames() }

        (push as AnalyticsProvider).sendEvent("Reading", "Open", "", mapOf("pugpigSubscriberStatus" to "active"))
        // A flush while an earlier batch is still on its way does nothing, so it is asked again until the change arrives.
        SdkTestSupport.awaitOnMain {
            sdk.eventManager.flushQueue()
            // single also requires that the backend holds exactly one subscriber.
            backend.subscribers().single().profile["pugpigSubscriberStatus"] == "active"
        }

        // The pn_notification and pn_data entries are JSON strings. The one notification posted
        // from them is taken from the notification manager's shadow below.
        push.onMessageReceived(
            RemoteMessage.Builder("reader")
                .addData("pn_notification", """{"title":"Breaking","body":"Read now"}""")
                .addData("pn_data", """{"notification_id":9,"piid":"p9","landing_url":"https://localhost/story/9"}""")
                .build(),
        )
        val app = App.getContext()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The content intent's saved intent is built straight into the receiver activity, as a tap
        // would start it, and creating it is enough for the click to be recorded.
        Robolectric.buildActivity(PNNotificationOpenedReceiver::class.java, shadowOf(shown.contentIntent).savedIntent)
            .create()
        SdkTestSupport.awaitOnMain { "notification_click" in backend.eventNames() }

        // The first ACTION_VIEW among the started activities is the link opened; first throws if
        // none was started.
        val opened = generateSequence { shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity }
            .first { it.action == Intent.ACTION_VIEW }
        assertEquals("https://localhost/story/9", opened.dataString)
        activity.pause().stop().destroy()
    }
}
