package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Preference click listener that carries one fixed string to SettingsFragment.handleStringClick.
 */
public final class StringClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final String value;

    public StringClickHandler(SettingsFragment settingsFragment, String value) {
        this.fragment = settingsFragment;
        this.value = value;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        // The value is fixed at construction, so each distinct value needs its own listener.
        return SettingsFragment.handleStringClick(this.fragment, this.value, preference);
    }
}
