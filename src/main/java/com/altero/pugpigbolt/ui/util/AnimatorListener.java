package com.altero.pugpigbolt.ui.util;

import android.animation.Animator;

/**
 * Animator listener with one callback for the end of an animation, whether it ran to its end or
 * was cancelled (a cancelled animator reports its end as well, so the callback runs once).
 * Subclasses may still override {@link #onAnimationStart(Animator)}.
 */
public abstract class AnimatorListener implements Animator.AnimatorListener {

    public abstract void onAnimationFinish();

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationFinish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
