/*
 * Opens whichever deep link a queued intent carries, and shows the splash screen if no link can be
 * found or handled. The link is taken from the intent's own data URI first. If there is none, and
 * the app's push provider is a KGPushNotificationProcess, the URI returned by processing the
 * intent's extras is used instead. A "triggered_by_push" flag on the data URI is reported to
 * analytics as a background push.
 */
package com.altero.pugpig.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.PPSafeJobIntentService;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.net.pushnotification.KGPushNotificationProcess;
import com.altero.pugpig.net.pushnotification.KGPushProvider;

/**
 * App service. Meant to be used generically. Specific tasks will be handed directly to the
 * AppDelegate process.
 */
public class AppService extends PPSafeJobIntentService {
    public static void enqueueWork(Context context, Intent work) {
        // Job id 101 is different from the 102 that DownloadService uses.
        enqueueWork(context, AppService.class, 101, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Uri deeplinkUri = intent.getData();

        // Only the intent's own URI is checked for the flag, so a link that comes from the
        // notification extras never counts as push-triggered here.
        boolean triggeredByPush = deeplinkUri != null && deeplinkUri.getBooleanQueryParameter("triggered_by_push", false);
        if (triggeredByPush) {
            KGAnalyticsManager.sharedInstance().trackBackgroundPushReceived();
        }

        AppDelegate appDelegate = (AppDelegate)Application.delegate();
        KGPushProvider pushProvider = appDelegate.pushProvider;
        // The extras are processed whenever they exist, even when the data URI is already set; in
        // that case the returned URI is dropped.
        if (pushProvider instanceof KGPushNotificationProcess && intent.getExtras() != null) {
            // The intent's own data takes priority over the processed notification
            Uri notificationUri = ((KGPushNotificationProcess)pushProvider).processNotification(intent.getExtras());
            if (deeplinkUri == null) {
                deeplinkUri = notificationUri;
            }
        }

        // handleDeepLink is only reached with a non-null URI; the splash screen appears when there
        // is no link or when the delegate returns false.
        if (deeplinkUri == null || !appDelegate.handleDeepLink(deeplinkUri)) {
            appDelegate.showSplashScreen();
        }

    }
}
