// Stand-in for com.google.firebase.FirebaseApp (Firebase is not served): the default app of the process, which the
// other Firebase stand-ins require; getInstance() throws until initializeApp() has run.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates the default app, or returns it when it already exists. */
    @NonNull
    public static synchronized FirebaseApp initializeApp(@NonNull Context context) {
        // Always makes the app here; the real call gives null when no FirebaseOptions can be read
        // from the app's resources.
        if (defaultApp == null) {
            Context applicationContext = context.getApplicationContext();
            defaultApp = new FirebaseApp(applicationContext != null ? applicationContext : context);
        }
        return defaultApp;
    }

    @NonNull
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException(
                    "The default FirebaseApp is not initialized in this process; call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }
}
