/*
 * Wraps a fixed fragment and navigation target as a preference click listener; every click
 * forwards both values and the clicked preference to a static handler on SettingsFragment.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.navigation.NavDirections;
import androidx.preference.Preference;

final class NavigatePreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment fragment;
    private final NavDirections directions;

    NavigatePreferenceClickListener(SettingsFragment fragment, NavDirections directions) {
        this.fragment = fragment;
        this.directions = directions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The handler's boolean is returned unchanged, so it alone decides whether the click
        // counts as handled.
        return SettingsFragment.handleNavigateClick(fragment, directions, preference);
    }
}
