/*
 * Registers a recording provider with the app's analytics dispatcher and checks what reaches it.
 * Screens and unfiltered events pass through, an event that the shipped config filters does not,
 * and turning consent off stops both. The second test also builds a new AnalyticsDispatcher to
 * show that the off choice is stored beyond the instance that made it.
 */
package com.altero.pugpigbolt.net.analytics

import com.altero.pugpigbolt.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsDispatcherTest {
    /** A provider that records what reaches it. */
    private class Recorder : AnalyticsProvider(null, true) {
        val screens = mutableListOf<String>()
        val events = mutableListOf<String>()
        override fun setEnabled(enabled: Boolean) {}
        override fun setUserInfo(details: Map<String, String>, groupDetails: Map<String, List<String>>) {}
        /**
         * Only the category is recorded, which is all the event assertion compares, for example
         * BoltVoucherRedemptionSuccess.
         */
        override fun sendEvent(category: String, name: String?, section: String?, details: Map<String, String>) { events.add(category) }
        override fun setScreen(screenName: String, details: Map<String, String>) { screens.add(screenName) }
    }

    @Test
    fun screensReachProvidersAndConfigFilteredEventsDoNot() {
        val recorder = Recorder()
        App.getAnalytics().addProvider("Recorder", recorder)

        App.getAnalytics().setScreen("/Account/Subscribe")
        App.getAnalytics().trackSubscriptionClicked() // filtered by the shipped config
        App.getAnalytics().trackVoucherRedemptionSuccess("WELCOME1")

        assertEquals(listOf("/Account/Subscribe"), recorder.screens)
        // Only the voucher event's category arrives; the subscription click was dropped by the
        // config filter.
        assertEquals(listOf("BoltVoucherRedemptionSuccess"), recorder.events)
    }

    /** Consent turned off: screens and events reach no provider, and the choice outlasts the dispatcher. */
    @Test
    fun consentOffStopsScreensAndEventsAndIsKept() {
        val recorder = Recorder()
        App.getAnalytics().addProvider("Recorder", recorder)

        App.getAnalytics().setEnabled(false)
        App.getAnalytics().setScreen("/Account/Subscribe")
        App.getAnalytics().trackVoucherRedemptionSuccess("WELCOME1")

        assertEquals(emptyList<String>(), recorder.screens + recorder.events)
        // A new dispatcher starts disabled, so the choice is read back from stored state and not
        // from the instance above.
        assertFalse(AnalyticsDispatcher().isEnabled)
    }
}
