package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.content.SharedPreferences;

import com.altero.pugpigbolt.App;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks for a store review once the user has spent long enough reading: the time spent on story
 * screens adds up across launches, and once it passes {@link #REVIEW_AFTER_MILLIS} the store's
 * in-app review flow is started over the activity in front, once.
 */
public final class ReviewManager {
    /** Reading time after which the review is asked for: half an hour. */
    static final long REVIEW_AFTER_MILLIS = 30 * 60 * 1000;
    private static final String TIME_KEY = "com.altero.bolt.review.time_interacted";
    private static final String REQUESTED_KEY = "com.altero.bolt.review.requested";

    private ReviewManager() {}

    /** Adds time the user spent on a story screen; may start the review flow. */
    public static void addTimeInteracted(long millis) {
        SharedPreferences prefs = App.getSharedPreferences();
        // Time of zero or less is ignored, and nothing more is added once the review has been
        // asked for.
        if (millis <= 0 || prefs.getBoolean(REQUESTED_KEY, false)) return;
        // Example: 25 minutes stored plus 6 added gives 31, which passes the 30-minute mark.
        long total = prefs.getLong(TIME_KEY, 0) + millis;
        prefs.edit().putLong(TIME_KEY, total).apply();
        Activity activity = App.foregroundActivity();
        // With no activity in front, the total is kept and checked again on the next addition.
        if (total < REVIEW_AFTER_MILLIS || activity == null) return;

        // Marked before the flow is requested, so a refusal or failure is never retried.
        prefs.edit().putBoolean(REQUESTED_KEY, true).apply();
        com.google.android.play.core.review.ReviewManager store = ReviewManagerFactory.create(activity);
        store.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                // The store decides whether the dialog actually appears.
                store.launchReviewFlow(activity, request.getResult());
            } else {
                App.getLog().w("Review: the store refused the review flow: %s", String.valueOf(request.getException()));
            }
        });
    }
}
