/*
 * Runs PushSDK against a local PushBackend that SdkTestSupport starts before each test and stops
 * after it, polling the main looper until the SDK's asynchronous results show. One test checks
 * that an unknown app key disables the SDK and still answers a getConfiguration request made
 * before the load. The other makes the backend answer 503, checks that a profile event stays
 * queued in memory and in settings after one attempt, then lets the backend succeed and waits for
 * the profile to arrive.
 */
package com.velsarix.android

import com.velsarix.android.enums.PNExitReason
import com.velsarix.android.enums.PNTrackedEventAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    /**
     * Waits for the configuration to load before handing over the token, then waits until the
     * backend lists a subscriber with that token.
     */
    private fun startSubscribed(): PushSDK {
        PushSDK.setConfiguration("test-app-key", app)
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.isLoaded }
        PushSDK.handleOnNewToken("token-1")
        SdkTestSupport.awaitOnMain { backend.subscribers().any { it.token == "token-1" } }
        return sdk
    }

    @Test
    fun aFailedConfigurationLoadDisablesTheSdk() {
        PushSDK.setConfiguration("unknown-app-key", app)
        var configError: Throwable? = null
        PushSDK.getConfiguration { _, error -> configError = error }
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.disabledReason != null }

        assertEquals(PNExitReason.APP_CONFIG_LOAD_FAILURE, sdk.disabledReason)
        assertFalse(sdk.isEnabled)
        // a request queued before the load is answered, not left waiting
        SdkTestSupport.awaitOnMain { configError != null }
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
