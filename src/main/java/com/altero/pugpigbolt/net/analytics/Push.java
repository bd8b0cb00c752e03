package com.altero.pugpigbolt.net.analytics;

import android.net.Uri;
import android.os.Bundle;

import com.altero.pugpigbolt.ui.BaseActivity;
import com.google.firebase.messaging.RemoteMessage;

/**
 * A push-notification provider.
 */
public interface Push {
    /**
     * These two mirror FirebaseMessagingService's onNewToken and onMessageReceived callbacks.
     */
    void onNewToken(String token);

    void onMessageReceived(RemoteMessage message);

    String retrieveValueFromPayload(RemoteMessage payload, String key);

    /** The deep link carried by a notification's extras, or null. */
    Uri getDeeplinkfromBundle(Bundle bundle);

    /** The campaign a notification belongs to, or null. */
    String getCampaignFromBundle(Bundle bundle);

    String getPushIdentifier();

    String getPushUserIdentifier();

    /** Asks the user, from that activity, to allow notifications. */
    void requestPermission(BaseActivity activity);
}
