/*
 * Keeps the fragment so the click callback, given only the Preference, can reach the static
 * handler.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Preference click listener that delegates to SettingsFragment.handleEditTimelinesClick.
 */
public final class SettingsClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public SettingsClickHandler(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returns the handler's boolean unchanged as the click's handled result.
        return SettingsFragment.handleEditTimelinesClick(this.fragment, preference);
    }
}
