/*
 * Holds a required name and an is_root flag that defaults to false, in one bundle. fromBundle
 * checks for name, and the Builder constructor takes it. Copies go out through toBundle and build.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The navigation arguments of the settings tab (SettingsFragment), under the navigation graph's keys; absent optional
 * arguments take their defaults.
 */
public class SettingsFragmentArgs implements NavArgs {
    private final Bundle bundle;

    private SettingsFragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public static SettingsFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(SettingsFragmentArgs.class.getClassLoader());
        Bundle args = new Bundle();
        // Only absence is rejected; a name key holding null passes, and getName then returns null.
        if (!bundle.containsKey("name")) throw new IllegalArgumentException("Required argument \"name\" is missing");
        args.putAll(defaults());
        // A given is_root replaces the default false.
        args.putAll(bundle);
        return new SettingsFragmentArgs(args);
    }

    private static Bundle defaults() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_root", false);
        return bundle;
    }

    public String getName() {
        return bundle.getString("name");
    }

    public boolean getIsRoot() {
        return bundle.getBoolean("is_root");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public static class Builder {
        private final Bundle bundle = defaults();

        public Builder(@NonNull String name) {
            bundle.putString("name", name);
        }

        @NonNull
        public Builder setIsRoot(boolean isRoot) {
            bundle.putBoolean("is_root", isRoot);
            return this;
        }

        @NonNull
        public SettingsFragmentArgs build() {
            // A copy, so setIsRoot after build leaves the built arguments unchanged.
            return new SettingsFragmentArgs(new Bundle(bundle));
        }
    }
}
