// Stand-in for com.google.android.play.core.review.ReviewManagerFactory (Play In-App Review is not served).
package com.google.android.play.core.review;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    @NonNull
    public static ReviewManager create(@NonNull Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
