package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Stateless click listener that delegates to SettingsFragment.onCreatePreferencesClicked.
 */
public final class CreatePreferencesClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsFragment.onCreatePreferencesClicked(preference);
    }
}
