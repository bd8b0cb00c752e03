/*
 * Robolectric tests of the push SDK's in-app messages against a push backend that SdkTestSupport
 * starts before each test and tears down after it. Each test loads the analytics modules with
 * either a config carrying a test key or the shipped config, after which PushSDK.instance is
 * expected to be set. It then brings up a plain Activity so a message has a window to appear in.
 * awaitShown shows a message: it finishes the page load by hand and waits for the backdrop to be
 * attached. The page's JavaScript bridges are then called directly to act as the reader's taps in
 * the page, and each test destroys its activity at the end.
 */
package com.altero.pugpigbolt

import com.altero.pugpigbolt.net.analytics.AnalyticsModules
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import com.velsarix.android.PushSDK
import com.velsarix.android.SdkTestSupport
import com.velsarix.android.appmessages.AppMessageController
import com.velsarix.android.appmessages.AppMessageView
import com.velsarix.android.enums.PNTrackedEventAction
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
class AppMessagesAppTest {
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
    fun aTriggeredMessageShowsItsLinkOpensInTheAppAndItIsNotShownPastItsCap() {
        AnalyticsModules.load(App.getAnalytics(), configWithVelsarix("iam-app-key"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.isLoaded }
        val controller = sdk.appMessageController!!

        // Sent through the controller, the value 2 leaves no message current, while the public
        // trigger with 3 below brings one up, so the outcome depends on the value sent.
        controller.trigger("article_reads", "2")
        assertNull(controller.currentMessage)

        PushSDK.AppMessages.trigger("article_reads", "3")
        val view = awaitShown(controller)
        assertEquals("read-more", controller.displayedView?.message?.id)

        // What the page adds to the user's profile goes under the key it names.
        val profile = shadowOf(view.webView).getJavascriptInterface("UserProfile")
        // The bridge is called by reflection because Robolectric's getJavascriptInterface returns
        // it as a plain object. The JSON asks for one value to be appended under the topics key,
        // with a promise id for the reply.
        profile.javaClass.getMethod("postMessage", String::class.java)
            .invoke(profile, """{"promiseId":"1","type":"append","data":{"key":"topics","values":["sport"]}}""")
        // single fails unless exactly one profile-append event is queued; only the key, not the
        // values, is checked.
        val appended = sdk.eventManager.trackedEventQueue.single { it.action == PNTrackedEventAction.PROFILE_APPEND }
        assertEquals(setOf("topics"), appended.data?.keys)

        // What the page's link does when tapped.
        val bridge = shadowOf(view.webView).getJavascriptInterface("AppMessages")
        bridge.javaClass.getMethod("postMessage", String::class.java)
            .invoke(bridge, """{"id":"primary","type":"open_url","landing_url":"https://reader.example/story/9"}""")
        // Waits both for the backdrop to leave the window and for the controller to drop its
        // current message, so the close has fully run before started intents are read.
        SdkTestSupport.awaitOnMain { !view.backdrop.isAttachedToWindow && controller.currentMessage == null }
        // Started activities are drained one at a time until the first ACTION_VIEW; other intents
        // are skipped, and first throws if the queue empties without one.
        val opened = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .first { it.action == Intent.ACTION_VIEW }
        assertEquals("https://reader.example/story/9", opened.dataString)

        // Another trigger after the message has shown once must be refused. The wait passes as
        // soon as a not-shown event is either still queued in the SDK or already received by the
        // backend, since a flush may have sent it either way.
        PushSDK.AppMessages.trigger("article_reads", "4")
        SdkTestSupport.awaitOnMain {
            sdk.eventManager.trackedEventQueue.any { it.action == PNTrackedEventAction.IAM_NOT_SHOWN } ||
                "iam_not_shown" in backend.eventNames()
        }
        assertNull(controller.currentMessage)
        activity.pause().stop().destroy()
    }

    /** The shipped bundle's key at the push backend stand-in: its message without a trigger shows once the app is in front, and closes. */
    @Test
    fun theShippedAppsUntriggeredMessageShowsInFrontAndCloses() {
        // The backend from setUp is torn down before one started from the apps file replaces it.
        SdkTestSupport.tearDown(backend)
        backend = SdkTestSupport.startBackend("stubs/pushbackend/apps.json")
        AnalyticsModules.load(App.getAnalytics(), App.getConfig())
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // The controller is taken only once its appMessageView exists, allowing up to 30 s.
        val controller = PushSDK.instance!!.let { sdk ->
            // The session starts once the app is in front and its config and messages are loaded.
            SdkTestSupport.awaitOnMain(30_000) { sdk.appMessageController?.appMessageView != null }
            sdk.appMessageController!!
        }
        val view = awaitShown(controller)
        assertEquals("welcome", controller.displayedView?.message?.id)

        val bridge = shadowOf(view.webView).getJavascriptInterface("AppMessages")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, """{"id":"close","type":"close"}""")
        SdkTestSupport.awaitOnMain { !view.backdrop.isAttachedToWindow && controller.currentMessage == null }
        activity.pause().stop().destroy()
    }

    /** A message meant for portrait leaves when the device turns to landscape. */
    @Test
    fun aPortraitMessageLeavesWhenTheDeviceTurns() {
        AnalyticsModules.load(App.getAnalytics(), configWithVelsarix("iam-app-key"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val sdk = PushSDK.instance!!
        SdkTestSupport.awaitOnMain { sdk.isLoaded }
        PushSDK.AppMessages.trigger("article_reads", "3")
        val view = awaitShown(sdk.appMessageController!!)

        val app = RuntimeEnvironment.getApplication()
        // Only the application is told of the change, with a copy of the current configuration
        // turned to landscape; the activity itself is not recreated.
        app.onConfigurationChanged(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        SdkTestSupport.awaitOnMain { !view.backdrop.isAttachedToWindow }
        activity.pause().stop().destroy()
    }

    /** The controller's message view once it is made, after its page has loaded and it is on screen. */
    private fun awaitShown(controller: AppMessageController): AppMessageView {
        SdkTestSupport.awaitOnMain { controller.appMessageView != null }
        val view = controller.appMessageView!!
        // A WebView loads no page in Robolectric, so onPageFinished is called by hand on the
        // view's own client, and the backdrop's attachment is awaited after that.
        shadowOf(view.webView).webViewClient.onPageFinished(view.webView, null)
        SdkTestSupport.awaitOnMain { view.backdrop.isAttachedToWindow }
        return view
    }
}
