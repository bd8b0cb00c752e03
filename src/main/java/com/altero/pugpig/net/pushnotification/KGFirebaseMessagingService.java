package com.altero.pugpig.net.pushnotification;

import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.net.analytics.Push;

import java.util.Map;

/**
 * Push messages are offered first to a provider that handles Firebase events; otherwise a
 * notification is built here.
 */
public class KGFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Handle message received
     */

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Push pushService = App.getAnalytics() != null ? App.getAnalytics().pushDispatcher : null;
        if (pushService != null) {
            // The app's push provider consumes the message, so no notification or deep link is
            // processed here.
            pushService.onMessageReceived(message);
            return; // Finished process by instance
        }

        String title = null;
        String body = null;
        String deepLink = null;

        // Get data from `data' section

        if (message.getData().size() > 0) {
            Map<String, String> data = message.getData();
            title = data.get("title");
            body = data.get("body");
            deepLink = data.get("deepLink");
        }

        // Override with data from `notification' section

        if (message.getNotification() != null) {
            // Notification title and body replace the data values, even if they are null, while
            // the data deep link is kept.
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }

        // Show notification

        if ((title != null) && (body != null)) {

            // A fixed id means each new message replaces the previously shown notification.
            int notificationId = 101;

            AppUtils.showNotification(App.getContext(), notificationId,
                    title,
                    body,
                    null,
                    AppUtils.getNotificationPendingIntent(deepLinkClickedUri(deepLink), null));
        }

        // The received deep link is handled whether or not a notification was shown.
        Uri uri = deepLinkReceivedUri(deepLink);
        if (uri != null) {
            App.handleDeepLink(App.getContext(), uri);
        }

    }

    /**
     * Handle re-created device token
     */

    @Override
    public void onNewToken(String token)
    {
        Push pushService = App.getAnalytics() != null ? App.getAnalytics().pushDispatcher : null;
        if (pushService != null) {
            pushService.onNewToken(token);
        }
    }

    /** A "download" link, tagged as triggered by a push; null for any other link. */
    private static Uri deepLinkReceivedUri(String url) {
        if (url == null) return null;
        String newurl = url + (url.contains("?") ? "&" : "?");
        if (!newurl.contains("://download?")) return null;
        return Uri.parse(newurl + "&triggered_by_push");
    }

    /** The link opened when the notification is tapped: a "download" link opens the content. */
    private static Uri deepLinkClickedUri(String url) {
        if (url == null) return null;
        String newurl = url + (url.contains("?") ? "" : "?");
        return Uri.parse(newurl.replace("://download?", "://content?"));
    }

}
