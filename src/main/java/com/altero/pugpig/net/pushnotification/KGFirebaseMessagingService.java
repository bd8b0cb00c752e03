package com.altero.pugpig.net.pushnotification;

import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.PPDeepLinkUtils;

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
        KGPushProvider pushService = ((AppDelegate) Application.delegate()).pushProvider;
        if (pushService instanceof KGFirebaseEvents) {
            // A true result means the provider consumed the message, so no notification or deep
            // link is processed.
            if (((KGFirebaseEvents) pushService).handleOnMessageReceived(message)) {
                return; // Finished process by instance
            }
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

            PPAppUtils.showNotification(notificationId,
                    title,
                    body,
                    null,
                    PPDeepLinkUtils.deepLinkClickedUri(deepLink));
        }

        // The received deep link is handled whether or not a notification was shown.
        Uri uri = PPDeepLinkUtils.deepLinkReceivedUri(deepLink);
        if (uri != null) {
            PPAppUtils.startAppService(uri);
        }

    }

    /**
     * Handle re-created device token
     */

    @Override
    public void onNewToken(String token)
    {
        KGPushProvider pushService = ((AppDelegate) Application.delegate()).pushProvider;
        if (pushService instanceof KGFirebaseEvents) {
            ((KGFirebaseEvents) pushService).onTokenRefresh(token);
        }
    }

}
