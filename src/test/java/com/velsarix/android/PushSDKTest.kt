package com.velsarix.android

import android.app.Activity
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks
import com.velsarix.android.enums.PNExitReason
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.PNNotificationInteraction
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
import pushbackend.PushBackend

@RunWith(RobolectricTestRunner::class)
class PushSDKTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: PushBackend

    @Before
    fun setUp() {
        backend = SdkTestSupport.startBackend()
    }

    @After
    fun tearDown() {
        SdkTestSupport.tearDown(backend)
    }

    private fun startSubscribed(): PushSDK {
        PushSDK.setConfiguration("test-app-key", app)
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.isLoaded }
        PushSDK.handleOnNewToken("token-1")
        SdkTestSupport.awaitOnMain { backend.subscribers().any { it.token == "token-1" } }
        return sdk
    }

    @Test
    fun startRegistersSendsSessionAndEventsAndATappedPushOpensItsLink() {
        var opened: String? = null
        PushSDK.registerNotificationLifecycleCallbacks(object : PNNotificationLifecycleCallbacks {
            override fun onPushSDKDidReceiveNotificationDestination(
                destination: String,
                interaction: PNNotificationInteraction,
            ): Boolean {
                opened = destination
                return true
            }
        })
        val sdk = startSubscribed()
        assertTrue(sdk.isEnabled)

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        SdkTestSupport.awaitOnMain { "session_start" in backend.eventNames() }

        PushSDK.UserProfile.set("edition", "uk")
        sdk.eventManager.flush()
        SdkTestSupport.awaitOnMain { backend.subscribers().single().profile["edition"] == "uk" }

        PushSDK.handleOnMessageReceived(
            RemoteMessage.Builder("reader")
                .addData("pn_notification", """{"title":"Breaking","body":"Read now"}""")
                .addData("pn_data", """{"notification_id":7,"piid":"p7","landing_url":"https://reader.example/story/7"}""")
                .build(),
        )
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Breaking", shadowOf(shown).contentTitle)

        Robolectric.buildActivity(PNNotificationOpenedReceiver::class.java, shadowOf(shown.contentIntent).savedIntent).create()
        assertEquals("https://reader.example/story/7", opened)
        SdkTestSupport.awaitOnMain { "notification_click" in backend.eventNames() }
        activity.pause().stop().destroy()
    }

    @Test
    fun aFailedConfigurationLoadDisablesTheSdk() {
        PushSDK.setConfiguration("unknown-app-key", app)
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.disabledReason != null }

        assertEquals(PNExitReason.APP_CONFIG_LOAD_FAILURE, sdk.disabledReason)
        assertFalse(sdk.isEnabled)
        assertFalse(sdk.isLoaded)
    }

    @Test
    fun queuedEventsAreSentWhenTheBackendComesBack() {
        val sdk = startSubscribed()
        backend.setFailStatus(503)

        PushSDK.UserProfile.set("topic", "sport")
        sdk.eventManager.flush()
        SdkTestSupport.awaitOnMain {
            sdk.eventManager.trackedEventQueue.any { it.action == PNTrackedEventAction.PROFILE && it.sendAttemptCount == 1 }
        }
        assertTrue(sdk.settings.getTrackedEventQueue().any { it.action == PNTrackedEventAction.PROFILE })

        backend.setFailStatus(0)
        sdk.eventManager.flush()
        SdkTestSupport.awaitOnMain { backend.subscribers().single().profile["topic"] == "sport" }
    }
}
