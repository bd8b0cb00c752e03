/*
 * Delivers a messaging intent with title, body and deepLink extras directly to
 * KGFirebaseMessagingService, then checks that exactly one notification was posted with that title
 * and text. The push dispatcher is cleared first, so the service has no provider to hand the
 * message to.
 */
package com.altero.pugpig.net.pushnotification

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.altero.pugpigbolt.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KGFirebaseMessagingServiceTest {
    @Test
    fun messageWithoutAPushProviderIsShownAsANotification() {
        App.getAnalytics().pushDispatcher = null // a bundle that configures no push provider (the shipped one has one)
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("title", "New edition")
            .putExtra("body", "Read it now")
            .putExtra("deepLink", "https://localhost/t/editions")
        // create() then startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, which
        // is how the intent reaches the service here.
        Robolectric.buildService(KGFirebaseMessagingService::class.java, message).create().startCommand(0, 1)

        val notifications = App.getContext().getSystemService(NotificationManager::class.java)!!
        // single() fails the test if no notification, or more than one, was posted.
        val shown = shadowOf(notifications).allNotifications.single()
        assertEquals("New edition", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Read it now", shown.extras.getString(Notification.EXTRA_TEXT))
    }
}
