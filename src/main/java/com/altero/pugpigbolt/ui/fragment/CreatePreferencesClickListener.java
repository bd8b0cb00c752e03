/*
 * Holds no state, so one instance can serve any preference; the click result is whatever
 * SettingsFragment.onResetTipsClicked returns.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Stateless click listener that delegates to SettingsFragment.onResetTipsClicked.
 */
public final class CreatePreferencesClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsFragment.onResetTipsClicked(preference);
    }
}
