/*
 * Keeps the fragment so the click callback, given only the Preference, can call a static handler
 * with it.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Bridges a preference click to SettingsFragment.handleSignOutClick for the captured fragment.
 */
public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public PreferenceClickHandler(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returns handleSignOutClick's boolean unchanged as the click's handled result.
        return SettingsFragment.handleSignOutClick(this.fragment, preference);
    }
}
