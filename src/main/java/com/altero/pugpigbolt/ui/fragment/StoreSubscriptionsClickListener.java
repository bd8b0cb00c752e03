/*
 * Binds an Auth and a Context, not a fragment, so the static
 * SettingsFragment.onStoreSubscriptionsClicked receives them with the clicked preference.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Context;

import androidx.preference.Preference;

import com.altero.pugpigbolt.net.Auth;

public final class StoreSubscriptionsClickListener implements Preference.OnPreferenceClickListener {
    public final Auth auth;
    public final Context context;

    /**
     * Auth comes first here, unlike the fragment-first constructors nearby.
     */
    public StoreSubscriptionsClickListener(Auth auth, Context context) {
        this.auth = auth;
        this.context = context;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsFragment.onStoreSubscriptionsClicked(this.auth, this.context, preference);
    }
}
