package com.altero.pugpig.net.pushnotification;

import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the deep link, if any, that a received push notification carries.
 */
public interface KGPushNotificationProcess {
    /**
     * Null when the notification carries no deep link.
     */
    Uri processNotification(Bundle bundle);
}
