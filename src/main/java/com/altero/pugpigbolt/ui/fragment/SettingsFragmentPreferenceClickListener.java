/*
 * Listener holding a settings fragment and a string key; each preference click calls
 * SettingsFragment.handleSavedTimelineClick with both, plus the clicked preference, and returns
 * its boolean result.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

final class SettingsFragmentPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment fragment;
    private final String key;

    SettingsFragmentPreferenceClickListener(SettingsFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsFragment.handleSavedTimelineClick(fragment, key, preference);
    }
}
