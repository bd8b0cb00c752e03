// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase is not served): nothing is sent anywhere;
// what the app logs is checked against the Analytics naming rules and recorded, so tests can read it back.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final Pattern USER_PROPERTY_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,23}");
    private static final int MAX_USER_PROPERTY_VALUE_LENGTH = 36;
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    /** One logged event as the app gave it. */
    public static final class LoggedEvent {
        public final String name;
        @Nullable public final Bundle params;

        LoggedEvent(String name, @Nullable Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<LoggedEvent> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;
    @Nullable private String currentScreen;

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** One instance per application (a new application, as in a new test, gets a fresh one). */
    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseAnalytics(applicationContext);
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Events with an invalid or reserved name are dropped, as Analytics does. */
    public synchronized void logEvent(@NonNull String name, @Nullable Bundle params) {
        if (!collectionEnabled) return;
        if (!isValidName(name, EVENT_NAME)) {
            Log.w(TAG, "Event dropped, invalid name: " + name);
            return;
        }
        events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** A null value removes the property. Invalid names and over-long values are dropped. */
    public synchronized void setUserProperty(@NonNull String name, @Nullable String value) {
        if (!isValidName(name, USER_PROPERTY_NAME)) {
            Log.w(TAG, "User property dropped, invalid name: " + name);
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else if (value.length() > MAX_USER_PROPERTY_VALUE_LENGTH) {
            Log.w(TAG, "User property dropped, value too long: " + name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setCurrentScreen(@NonNull Activity activity, @Nullable String screenName,
                                              @Nullable String screenClassOverride) {
        if (activity == null) throw new NullPointerException("activity");
        if (!collectionEnabled) return;
        currentScreen = screenName != null ? screenName : activity.getClass().getSimpleName();
    }

    private static boolean isValidName(String name, Pattern pattern) {
        if (name == null || !pattern.matcher(name).matches()) return false;
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) return false;
        }
        return true;
    }

    /** Test hook: the events logged so far, oldest first. */
    public synchronized List<LoggedEvent> getLoggedEventsForTest() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** Test hook: the user properties currently set. */
    public synchronized Map<String, String> getUserPropertiesForTest() {
        return Collections.unmodifiableMap(new HashMap<>(userProperties));
    }

    /** Test hook: the last screen name set, or null. */
    @Nullable
    public synchronized String getCurrentScreenForTest() {
        return currentScreen;
    }
}
