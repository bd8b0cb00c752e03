package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Preference click listener that carries one fixed preference name to SettingsFragment.handleStringClick.
 */
public final class StringClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final String preferenceName;

    public StringClickHandler(SettingsFragment settingsFragment, String preferenceName) {
        this.fragment = settingsFragment;
        this.preferenceName = preferenceName;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The name is fixed at construction, so each distinct name needs its own listener.
        return SettingsFragment.handleStringClick(this.fragment, this.preferenceName, preference);
    }
}
