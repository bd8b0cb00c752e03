package com.velsarix.android

import android.app.Activity
import android.os.Looper
import com.velsarix.android.enums.PNTrackedEventAction
import java.time.Duration
import com.velsarix.android.callbacks.PNAppMessageLifecycleCallbacks
import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNAppMessageInteraction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pushbackend.PushBackend

@RunWith(RobolectricTestRunner::class)
class AppMessagesTest {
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
    fun aTriggeredMessageShowsItsLinkGoesToTheAppAndItIsNotShownPastItsCap() {
        var opened: String? = null
        PushSDK.registerAppMessageLifecycleCallbacks(object : PNAppMessageLifecycleCallbacks {
            override fun onPushSDKDidReceiveAppMessageInteraction(interaction: PNAppMessageInteraction, appMessage: PNAppMessage): Boolean {
                opened = interaction.landingURL
                return true
            }
        })
        PushSDK.setConfiguration("iam-app-key", RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.isLoaded }
        PushSDK.handleOnNewToken("token-1")
        val controller = sdk.appMessageController!!

        controller.trigger("article_reads", "2")
        assertNull(controller.currentMessage)

        PushSDK.AppMessages.trigger("article_reads", "3")
        SdkTestSupport.awaitOnMain { controller.appMessageView != null }
        val view = controller.appMessageView!!
        shadowOf(view.webView).webViewClient.onPageFinished(view.webView, null)
        SdkTestSupport.awaitOnMain { view.backdrop.isAttachedToWindow }
        assertEquals("read-more", controller.displayedView?.message?.id)

        // What the page's link does when tapped.
        shadowOf(view.webView).getJavascriptInterface("AppMessages").javaClass
            .getMethod("postMessage", String::class.java)
            .invoke(shadowOf(view.webView).getJavascriptInterface("AppMessages"),
                """{"id":"primary","type":"open_url","landing_url":"https://reader.example/story/9"}""")
        SdkTestSupport.awaitOnMain { !view.backdrop.isAttachedToWindow && controller.currentMessage == null }
        assertEquals("https://reader.example/story/9", opened)

        PushSDK.AppMessages.trigger("article_reads", "4")
        SdkTestSupport.awaitOnMain {
            sdk.eventManager.trackedEventQueue.any { it.action == PNTrackedEventAction.IAM_NOT_SHOWN } ||
                "iam_not_shown" in backend.eventNames()
        }
        assertNull(controller.currentMessage)
        activity.pause().stop().destroy()
        // Lets the process lifecycle see the app leave, as the next test's start expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
