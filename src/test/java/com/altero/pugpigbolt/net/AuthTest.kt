/*
 * Drives the app's Auth against a sign-in server rule shared by the whole class. Its JSON lists a
 * password account with a user id, a voucher code, and "premium" as a store subscription. The
 * tests cover direct sign-in, the web sign-in round trip through the launcher and the tab
 * container, credentials left by an earlier app being used at start, a refused password, and a
 * held store purchase being verified. awaitMain waits for asynchronous results while running the
 * main looper, a receiver collects AuthorisationUpdated broadcasts, and the billing test store is
 * emptied after each test.
 */
package com.altero.pugpigbolt.net

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.altero.pugpig.net.auth.AuthError
import com.altero.pugpig.net.auth.Authorisation
import com.altero.pugpig.net.auth.WebLoginProviderManagementActivity
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.SignInServerRule
import com.altero.pugpigbolt.android.AppBroadcastReceiver
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider
import com.altero.pugpigbolt.ui.LauncherActivity
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import java.io.File
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    companion object {
        @JvmField
        @ClassRule
        val server = SignInServerRule("""{"store_subscriptions": ["premium"], "accounts": [
            {"credentials": {"email": "reader@example.com", "password": "secret"}, "state": "active",
             "message": "Subscribed", "userinfo": {"http://schema.pugpig.com/user/id": "reader-1"}},
            {"credentials": {"code": "WELCOME1"}, "state": "active", "message": "Voucher redeemed"}]}""")
    }

    private val updates = mutableListOf<Bundle>()
    private val receiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.AuthorisationUpdated) { updates.add(it) }

    @After
    fun emptyStore() = BillingClient.resetStoreForTest()

    /**
     * Checks done, then fails with "timed out" if ten seconds have passed, otherwise runs the main
     * looper and sleeps 10 ms before checking again.
     */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun signInWithSubscriberDataMakesASubscriber() {
        val userIds = mutableListOf<String?>()
        // This provider records the user id from each setUserInfo call, so the last assertion can
        // see that sign-in passes the account's userinfo to analytics.
        App.getAnalytics().addProvider("UserInfo", object : AnalyticsProvider(null, true) {
            override fun setEnabled(enabled: Boolean) {}
            override fun setUserInfo(details: Map<String, String>, groupDetails: Map<String, List<String>>) { userIds.add(details["http://schema.pugpig.com/user/id"]) }
            override fun sendEvent(category: String, name: String?, section: String?, details: Map<String, String>) {}
            override fun setScreen(screenName: String, details: Map<String, String>) {}
        })
        val auth = App.getAuth()
        var result: AuthError? = null
        var finished = false
        auth.signIn(null, mapOf("email" to "reader@example.com", "password" to "secret")) { result = it; finished = true }
        awaitMain { finished }
        // One more idle runs whatever was posted after the completion ran, before the assertions
        // read the state.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(result)
        assertEquals(Auth.VagueAuthState.subscriber, auth.subscriberStatus())
        assertEquals("Subscribed", auth.subscriptionMessage())
        assertEquals("reader-1", auth.userInfo()["http://schema.pugpig.com/user/id"])
        assertTrue(updates.any { it.get("type") == Authorisation.ChangeType.login && it.getString("provider") == "account" })
        assertEquals("reader-1", userIds.last()) // the user's dimensions reach analytics
    }

    /**
     * The web sign-in page's callback link comes back through the launcher (the manifest's filter) to the web
     * sign-in, whose token signs in. With nothing to open the page, the web sign-in ends at once.
     */
    @Test
    fun webSignInCallbackSignsIn() {
        // No activity handles web links yet, so the web sign-in finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WebLoginProviderManagementActivity::class.java).setup().get().isFinishing)
        val browser = ComponentName("org.example.browser", "Browser") // the page opens in a browser
        // A browser with a default VIEW filter for http and https gives the web sign-in somewhere
        // to open its page, so it now starts an activity.
        shadowOf(App.getContext().packageManager).addActivityIfNotPresent(browser)
        shadowOf(App.getContext().packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https") })
        val webSignIn = Robolectric.buildActivity(WebLoginProviderManagementActivity::class.java).setup().get()
        // The started intent carries the sign-in page URL, and the form below sends back the
        // page's own redirect_uri.
        val page = shadowOf(webSignIn).nextStartedActivity.data.toString()
        val form = FormBody.Builder().add("email", "reader@example.com").add("password", "secret")
            .add("redirect_uri", Uri.parse(page).getQueryParameter("redirect_uri")!!).build()
        // Redirects are not followed, so the Location header, which is the callback link carrying
        // the token, can be read directly.
        val callback = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).post(form).build()).execute().use { it.header("Location")!! }

        val link = Intent(Intent.ACTION_VIEW, Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving the callback as a browsable VIEW link checks that the manifest routes it to
        // LauncherActivity.
        val handler = App.getContext().packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        assertEquals(LauncherActivity::class.java.name, handler.name)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, link).setup().get()
        // The launcher forwards to the tab container, which in turn restarts the web sign-in with
        // the callback; setting that activity up completes the sign-in.
        val tabs = Robolectric.buildActivity(TabContainerActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val back = shadowOf(tabs).nextStartedActivity
        assertEquals(WebLoginProviderManagementActivity::class.java.name, back.component!!.className)
        Robolectric.buildActivity(WebLoginProviderManagementActivity::class.java, back).setup()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(App.getAuth().isAuthorisedByThirdParty)
        // The active token is everything after "token=" in the callback link.
        assertEquals(callback.substringAfter("token="), App.getAuth().activeThirdPartyToken())
        // A web sign-in on its own makes the user registered, not a subscriber.
        assertEquals(Auth.VagueAuthState.registered, App.getAuth().subscriberStatus())
        assertTrue(updates.any { it.getString("provider") == "web" })
    }

    @Test
    fun earlierAppsCredentialsSignInAtStart() {
        val dir = File(App.getContext().filesDir, "PersistentState").apply { mkdirs() }
        // The credentials are stored as a JSON string reversed character by character under
        // "value", in PersistentState, where they are read at start.
        val credentials = """{"username": "reader@example.com", "password": "secret"}""".reversed()
        File(dir, "app-GlobalUserPreferences_Credentials").writeText(org.json.JSONObject().put("value", credentials).toString())
        // Initialising App again with the Robolectric application makes startup read these files,
        // and the test passes once the third-party sign-in has happened.
        App.init(org.robolectric.RuntimeEnvironment.getApplication()) // the app starts again with the earlier app's files

        awaitMain { App.getAuth().isAuthorisedByThirdParty }
    }

    @Test
    fun failedSignInLeavesTheUserSignedOut() {
        val auth = App.getAuth()
        var result: AuthError? = null
        auth.signIn(null, mapOf("email" to "reader@example.com", "password" to "wrong")) { result = it }
        awaitMain { result != null }

        // A wrong password is reported as code -7, which getUserFacingMessage turns into the text
        // below.
        assertEquals(-7, result!!.code())
        assertEquals("Your details were not recognised", Auth.getUserFacingMessage(result))
        assertEquals(Auth.VagueAuthState.anonymous, auth.subscriberStatus())
        assertNull(auth.activeThirdPartyToken())
    }

    @Test
    fun heldStorePurchaseIsVerifiedAsASubscription() {
        // The purchase is added to the billing test store before Auth is obtained, and it is
        // marked purchased (state 0) and acknowledged.
        BillingClient.addPurchaseForTest(BillingClient.ProductType.SUBS, Purchase("""{"productId": "premium",
            "purchaseState": 0, "acknowledged": true, "purchaseToken": "token-1", "orderId": "order-1"}""", "signature"))
        val auth = App.getAuth()
        awaitMain { auth.isGoogleStoreAvailable }
        // Once the store is available, the held purchase still does not authorise until
        // verifySubscriptions runs.
        assertFalse(auth.isAuthorisedByGoogleStore())

        auth.verifySubscriptions()
        awaitMain { auth.isAuthorisedByGoogleStore() }

        assertEquals(Auth.VagueAuthState.subscriber, auth.subscriberStatus())
        assertEquals("Subscribed through the store", auth.storeMessage())
    }
}
