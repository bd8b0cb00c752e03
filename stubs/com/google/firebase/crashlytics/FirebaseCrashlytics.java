// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase is not served): no reports are sent;
// custom keys are kept, up to the limit. Needs the default FirebaseApp, as the real one does.
package com.google.firebase.crashlytics;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static final int MAX_CUSTOM_KEYS = 64;

    private static FirebaseCrashlytics instance;

    private final FirebaseApp app;
    private final Map<String, String> customKeys = new HashMap<>();

    private FirebaseCrashlytics(FirebaseApp app) {
        this.app = app;
    }

    /** Throws IllegalStateException while the default FirebaseApp is not initialised. */
    @NonNull
    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseCrashlytics(app);
        }
        return instance;
    }

    /** Keys beyond the limit are ignored; an existing key is overwritten. */
    public synchronized void setCustomKey(@NonNull String key, @NonNull String value) {
        if (key == null) throw new NullPointerException("key");
        if (!customKeys.containsKey(key) && customKeys.size() >= MAX_CUSTOM_KEYS) return;
        // Keys and values are kept whole; the real client cuts each to 1024 characters.
        customKeys.put(key, value);
    }
}
