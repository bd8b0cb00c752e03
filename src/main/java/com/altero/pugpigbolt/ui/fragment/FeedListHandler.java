/*
 * Kotlin function casting its argument to List and returning SettingsFragment.onFeedListLoaded's
 * result.
 */
package com.altero.pugpigbolt.ui.fragment;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FeedListHandler implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return SettingsFragment.onFeedListLoaded((List) obj);
    }
}
