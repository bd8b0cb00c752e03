/*
 * Sets up Firebase Cloud Messaging as the push provider and turns notification extras into deep
 * links. init starts Firebase if needed, requests the instance ID, subscribes the device to two
 * fixed topics and returns itself. processNotification reads the deepLink extra from a
 * notification bundle.
 */
package com.altero.pugpig.net.pushnotification;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;

public class KGFirebasePushNotificationProvider implements KGPushProvider, KGPushNotificationProcess
{
    private void startFirebase()
    {
        // getInstance throws IllegalStateException when no default app exists yet, and that is the
        // cue to initialise one; an existing app is left as is.
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            FirebaseApp.initializeApp(Application.context());
        }

    }

    @Override
    public Object init(Dictionary contentPushConfig)
    {
        startFirebase();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    // The result is ignored, so no token is stored or sent from here.
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                    }
                });

        FirebaseMessaging.getInstance().subscribeToTopic("contentpushes");
        FirebaseMessaging.getInstance().subscribeToTopic("Android");

        return this;
    }

    @Override
    public Uri processNotification(Bundle bundle) {

        if (bundle != null) {
            String deepLink = bundle.getString("deepLink");
            // A null bundle or a missing extra yields null, meaning there is no link to open.
            if (deepLink != null) {
                return Uri.parse(deepLink);
            }
        }
        return null;
    }
}
