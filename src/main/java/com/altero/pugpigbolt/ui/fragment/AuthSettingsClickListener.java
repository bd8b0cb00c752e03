/*
 * Preference click listener holding a settings fragment and an Auth fixed at construction; each
 * click forwards both, with the clicked preference, to SettingsFragment.handleAuthSettingsClick
 * and returns its result.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

import com.altero.pugpigbolt.net.Auth;

public final class AuthSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final Auth auth;
    public final SettingsFragment fragment;

    public AuthSettingsClickListener(SettingsFragment settingsFragment, Auth auth) {
        this.fragment = settingsFragment;
        this.auth = auth;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsFragment.handleAuthSettingsClick(this.fragment, this.auth, preference);
    }
}
