/*
 * Captures a fragment and an Auth at construction, so a preference click that supplies only the
 * Preference can reach a static method that needs all three.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

import com.altero.pugpigbolt.net.Auth;

/**
 * Preference click listener that binds an Auth and a fragment for
 * SettingsFragment.handleLinkSubscriptionClick.
 */
public final class AuthClickHandler implements Preference.OnPreferenceClickListener {
    public final Auth auth;
    public final SettingsFragment fragment;

    public AuthClickHandler(SettingsFragment settingsFragment, Auth auth) {
        this.fragment = settingsFragment;
        this.auth = auth;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The returned boolean is passed back unchanged as the click's handled result.
        return SettingsFragment.handleLinkSubscriptionClick(this.fragment, this.auth, preference);
    }
}
