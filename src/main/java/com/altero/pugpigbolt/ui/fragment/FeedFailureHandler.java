/*
 * Kotlin one-argument function that casts its argument to FeedFailure and returns
 * SettingsFragment.onFeedFailure's result.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.FeedFailure;

import kotlin.jvm.functions.Function1;

public final class FeedFailureHandler implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return SettingsFragment.onFeedFailure((FeedFailure) obj);
    }
}
