/*
 * Plays a full-screen Lottie interstitial over a root view when the theme asks for one and enough
 * time has passed since it was last shown, then reports the outcome. show checks the interval
 * first and the ad type second. The completion receives false when nothing is shown, and true only
 * after the animation ends and the view has been removed.
 */
package com.altero.pugpigbolt.ui.views;

import android.animation.Animator;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.LottieCompositionCache;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.IRunnableWith;

public class InterstitialView {
    public static void show(ViewGroup rootView, IRunnableWith<Boolean> completion) {
        if(!shouldShowInterstitial()) {
            completion.run(false);
            return;
        }

        if(App.getTheme().get_interstitial_ad_type() == BoltTheme.InterstitialAdTypes.lottie) {
            LottieAnimationView interstitial = new LottieAnimationView(rootView.getContext());
            interstitial.setClipToCompositionBounds(false);
            interstitial.setScaleType(ImageView.ScaleType.CENTER);
            interstitial.setBackgroundColor(App.getTheme().getInterstitial_ad_background_colour());
            // The animation JSON is read from the active bundle, using the theme's animation url
            // as the file name.
            interstitial.setAnimationFromJson(BoltBundle.activeBundle.getFileAsString(App.getTheme().getInterstitial_ad_animation_url()), "interstitial_ad");

            interstitial.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    App.getAnalytics().trackSplashScreenDisplayed();
                    // Cleanup and completion run on the main thread, where the view is removed.
                    // The composition cache is cleared first so the parsed animation is not kept
                    // after the ad is gone.
                    App.runOnMainThread(()-> {
                        // Clear Lottie's composition cache before removing the ad view
                        LottieCompositionCache.getInstance().clear();
                        rootView.removeView(interstitial);
                        completion.run(true);
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });

            // Gives the ad MATCH_PARENT in both directions so it fills the root.
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            interstitial.setLayoutParams(lp);


            rootView.addView(interstitial);
            // bringToFront keeps the ad above children already in the root.
            interstitial.bringToFront();

            interstitial.playAnimation();
        }
        else
            completion.run(false);
    }

    private static boolean shouldShowInterstitial() {
        long frequency = App.getTheme().interstitial_ad_frequency;
        // The theme gives the interval in seconds, so 300 becomes 300000 ms. Zero or a negative
        // value turns the interstitial off.
        frequency *= 1000;

        if(frequency > 0) {
            long lastViewedAt = App.getSharedPreferences().getLong("com.altero.bolt.interstitial_last_viewed_time", 0);
            long currentTime = System.currentTimeMillis();

            // The stored time defaults to 0, so the first check passes once the clock passes the
            // interval. The new time is saved here, before show looks at the ad type.
            if(currentTime - lastViewedAt > frequency) {
                App.getSharedPreferences().edit().putLong("com.altero.bolt.interstitial_last_viewed_time", currentTime).apply();
                return true;
            }
        }

        return false;
    }
}
