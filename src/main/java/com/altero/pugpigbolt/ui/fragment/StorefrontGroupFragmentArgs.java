/*
 * Holds group, filter, params and is_root in one bundle seeded from defaults(). group is required
 * by fromBundle and the Builder constructor. params may be left out but must not be null. Getters
 * read the stored bundle, and toBundle and build return copies.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The navigation arguments of a storefront tab (StorefrontGroupFragment), under the navigation graph's keys; absent optional
 * arguments take their defaults.
 */
public class StorefrontGroupFragmentArgs implements NavArgs {
    private final Bundle bundle;

    private StorefrontGroupFragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public static StorefrontGroupFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(StorefrontGroupFragmentArgs.class.getClassLoader());
        Bundle args = new Bundle();
        // group has no default, so it must be present, though a present null passes this check.
        if (!bundle.containsKey("group")) throw new IllegalArgumentException("Required argument \"group\" is missing");
        // An absent params takes "{}", but a params key holding null is rejected.
        if (bundle.containsKey("params") && bundle.get("params") == null) throw new IllegalArgumentException("Argument \"params\" is marked as non-null but was passed a null value.");
        args.putAll(defaults());
        args.putAll(bundle);
        return new StorefrontGroupFragmentArgs(args);
    }

    private static Bundle defaults() {
        Bundle bundle = new Bundle();
        // filter defaults to null, and the Builder has no setter for it, so only fromBundle can
        // supply one.
        bundle.putString("filter", null);
        // "{}" is an empty JSON object string, so params always has a parseable value when not
        // overridden.
        bundle.putString("params", "{}");
        bundle.putBoolean("is_root", false);
        return bundle;
    }

    public String getGroup() {
        return bundle.getString("group");
    }

    public String getFilter() {
        return bundle.getString("filter");
    }

    public String getParams() {
        return bundle.getString("params");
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

        public Builder(@NonNull String group) {
            bundle.putString("group", group);
        }

        @NonNull
        public Builder setParams(@NonNull String params) {
            // The runtime check matches the one in fromBundle, since the annotation alone does not
            // stop null.
            if (params == null) throw new IllegalArgumentException("Argument \"params\" is marked as non-null but was passed a null value.");
            bundle.putString("params", params);
            return this;
        }

        @NonNull
        public Builder setIsRoot(boolean isRoot) {
            bundle.putBoolean("is_root", isRoot);
            return this;
        }

        @NonNull
        public StorefrontGroupFragmentArgs build() {
            // A copy, so later setter calls do not reach the built arguments.
            return new StorefrontGroupFragmentArgs(new Bundle(bundle));
        }
    }
}
