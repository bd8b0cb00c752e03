/*
 * Tests Amazon in-app subscriptions. amazonBuildAuth swaps App.context for a wrapper whose
 * resources report the "amazon" platform and installs a config that has an Amazon store in place
 * of the Google one, so the Auth it builds sees only the Amazon store. Purchases are driven
 * through PurchasingService test hooks, and the store is reset after each test. A receiver
 * registered when the test instance is made collects every AuthorisationUpdated bundle into
 * updates, and both tests search these for the expected change type with the "Amazon" provider.
 */
package com.altero.pugpigbolt.net

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import com.altero.pugpig.net.auth.AmazonSubscriptionAuthorisation
import com.altero.pugpig.net.auth.AuthError
import com.altero.pugpig.net.auth.Authorisation
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.android.AppBroadcastReceiver
import com.altero.pugpigbolt.shippedBundleWith
import com.altero.pugpigbolt.domain.BoltConfig
import com.amazon.device.iap.PurchasingService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AmazonStoreTest {
    private val updates = mutableListOf<Bundle>()
    private val receiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.AuthorisationUpdated) { updates.add(it) }

    @After
    fun emptyStore() = PurchasingService.resetStoreForTest()

    /**
     * Runs everything queued on the main looper; each store step below is followed by this call
     * before its effects are checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The app as an "amazon" build (R.string.platform) whose config sells the monthly term of the
     * "premium" parent subscription.
     */
    private fun amazonBuildAuth(): Auth {
        val app = App.getContext()
        // Built from the app's own assets, metrics and configuration, and it answers only
        // R.string.platform differently, so every other lookup returns the real resource.
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int): String = if (id == R.string.platform) "amazon" else super.getString(id)
        }
        // This is set before BoltConfig and Auth are built below, so anything they read through
        // App.context sees the amazon platform.
        App.context = object : ContextWrapper(app) {
            override fun getResources() = resources
        }
        val amazon = JSONObject("""{"subs_parent": "premium", "subs": ["premium.monthly"],
            "subscriptions": [{"name": "premium", "subs": ["premium.monthly"]}]}""")
        // google_store is removed and amazon_store added, which is why the Google store is
        // expected to be unavailable.
        App.config = BoltConfig(shippedBundleWith("config.json") { it.remove("google_store"); it.put("amazon_store", amazon) })
        return Auth()
    }

    @Test
    fun aPaidAmazonSubscriptionMakesASubscriberAndAnOpenPurchaseDoesNot() {
        val auth = amazonBuildAuth()
        idle()
        assertTrue(auth.isAmazonStoreAvailable)
        assertFalse(auth.isGoogleStoreAvailable)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        auth.storeSubscribe(activity, "premium.monthly")
        idle()
        // The purchase is open and nothing is paid.
        assertEquals(Auth.VagueAuthState.anonymous, auth.subscriberStatus())

        // Completing the purchase of the parent SKU "premium" turns the open purchase into a paid
        // one, so the status becomes subscriber and a subscribe update names the Amazon provider.
        PurchasingService.completePurchaseForTest("premium")
        idle()
        assertEquals(Auth.VagueAuthState.subscriber, auth.subscriberStatus())
        assertTrue(updates.any { it.get("type") == Authorisation.ChangeType.subscribe && it.getString("provider") == "Amazon" })
    }

    @Test
    fun anExpiredAnswerFromTheCredentialsServerFailsTheRequest() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""<credentials><error status="SubscriptionExpired" message="Your subscription ended"/></credentials>"""))
        try {
            // The endpoint, parent SKU and device id given here come back as the request's path,
            // subs_sku and uuid parameters.
            val amazon = AmazonSubscriptionAuthorisation(server.url("/amazon/credentials").toString(), "premium", "device 1")
            amazon.subscribe("premium.monthly")
            val receipt = PurchasingService.completePurchaseForTest("premium")
            idle()
            // Once the parent purchase is complete, edition-7 counts as purchased through the
            // subscription alone.
            assertTrue(amazon.hasPurchasedProductIdentifier("edition-7"))

            var result: AuthError? = null
            amazon.requestCredentialsForProductIdentifier("edition-7") { _, _, _, _, error -> result = error }
            // The credentials answer arrives asynchronously, so this loop sleeps, runs the main
            // looper, and stops when an error arrives or after ten seconds.
            val end = System.currentTimeMillis() + 10_000
            while (result == null && System.currentTimeMillis() < end) {
                Thread.sleep(10)
                idle()
            }

            // The SubscriptionExpired status becomes error code -4, and the server's message is
            // passed through as the custom message.
            assertEquals(-4, result!!.code())
            assertEquals("Your subscription ended", result!!.customMessage())
            val sent = server.takeRequest().requestUrl!!
            assertEquals("edition-7", sent.queryParameter("product_sku"))
            assertEquals("premium", sent.queryParameter("subs_sku"))
            // The token sent to the server is the receipt id of the purchase completed above.
            assertEquals(receipt.receiptId, sent.queryParameter("token"))
            assertEquals("device 1", sent.queryParameter("uuid"))
            assertTrue(updates.any { it.get("type") == Authorisation.ChangeType.error && it.getString("provider") == "Amazon" })
        } finally {
            server.shutdown()
        }
    }
}
