/*
 * Keeps the fragment so the click callback, given only the Preference, can call the static
 * handler.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Routes a preference click to SettingsFragment.handleDeleteAllEditionsClick with the captured fragment.
 */
public final class ThemeClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ThemeClickHandler(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The handler's boolean is returned unchanged as the listener's handled flag.
        return SettingsFragment.handleDeleteAllEditionsClick(this.fragment, preference);
    }
}
