/*
 * Lifecycle observer bound to one Preference; each emitted value is cast to FeedResult and passed
 * with that preference to SettingsFragment.onFeedResultChanged.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.altero.pugpigbolt.domain.FeedResult;

public final class FeedResultObserver implements Observer {
    public final Preference preference;

    public FeedResultObserver(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsFragment.onFeedResultChanged(this.preference, (FeedResult) obj);
    }
}
