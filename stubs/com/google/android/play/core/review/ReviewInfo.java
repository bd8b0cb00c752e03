// Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review is not served): the permission
// to show one review card, handed out by ReviewManager.requestReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
