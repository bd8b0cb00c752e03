/*
 * Stateless preference click listener whose click result is whatever
 * SettingsFragment.onAppShareClicked returns for the clicked preference.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

public final class AppShareClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsFragment.onAppShareClicked(preference);
    }
}
