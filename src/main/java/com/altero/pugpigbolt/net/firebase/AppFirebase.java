package com.altero.pugpigbolt.net.firebase;

import android.content.Context;

import com.altero.pugpigbolt.App;

/**
 * Firebase is available when the build carries a Firebase app configuration (the google_app_id
 * string that the google-services configuration adds).
 */
public final class AppFirebase {
    private AppFirebase() {}

    public static boolean isFirebaseAvailable() {
        Context context = App.getContext();
        // getIdentifier returns 0 when no such resource exists, so this check needs no Firebase
        // initialisation.
        return context.getResources().getIdentifier("google_app_id", "string", context.getPackageName()) != 0;
    }
}
