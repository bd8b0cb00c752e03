// Stand-in for com.google.android.play.core.review.ReviewManager (Play In-App Review is not served). There is no
// Play Store here to show the review card, so a launched flow completes without showing anything, as the real flow
// does whenever Play decides not to show the card.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    @NonNull
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    @NonNull
    public Task<Void> launchReviewFlow(@NonNull Activity activity, @NonNull ReviewInfo reviewInfo) {
        if (!reviewInfo.packageName.equals(activity.getPackageName())) {
            return Tasks.forException(new IllegalArgumentException("Review info of another app"));
        }
        return Tasks.forResult(null);
    }
}
