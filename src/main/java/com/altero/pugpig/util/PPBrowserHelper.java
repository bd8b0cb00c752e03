package com.altero.pugpig.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpigbolt.util.UriUtils;

import java.net.URL;

/** Opens links outside the app, through the app's UriUtils. */
public class PPBrowserHelper {
    /** Set from the config: links open in the external browser rather than any app for them. */
    public static boolean linksOpenInExternalBrowser = true;

    public static void openURL(URL url) {
        openURL(url, linksOpenInExternalBrowser);
    }

    public static void openURL(URL url, boolean external) {
        if (url == null) return;
        // The top activity is preferred; the last argument below tells UriUtils when the start
        // comes from the application context instead.
        Context context = Application.topActivity() != null ? Application.topActivity() : Application.context();
        Intent intent = UriUtils.getLaunchUriIntent(Uri.parse(url.toExternalForm()), external, context == Application.context());
        // Null means UriUtils gives nothing to launch, and nothing happens.
        if (intent == null) return;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing opens it
        }
    }
}
