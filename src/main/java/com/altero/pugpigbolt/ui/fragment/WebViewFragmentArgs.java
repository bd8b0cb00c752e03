/*
 * Holds a web tab's navigation arguments in a Bundle made by laying the caller's values over
 * defaults for the two optional flags. fromBundle insists that name, url and isScrollable are
 * present, and Builder takes those three in its constructor, so both ways in supply them. Getters
 * read from the merged bundle, and toBundle and build return new copies.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The navigation arguments of a web tab (WebViewFragment), under the navigation graph's keys; absent optional
 * arguments take their defaults.
 */
public class WebViewFragmentArgs implements NavArgs {
    private final Bundle bundle;

    private WebViewFragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public static WebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(WebViewFragmentArgs.class.getClassLoader());
        Bundle args = new Bundle();
        // Only presence is checked: a key that is present with a null value passes, so getName or
        // getUrl may still return null.
        if (!bundle.containsKey("name")) throw new IllegalArgumentException("Required argument \"name\" is missing");
        if (!bundle.containsKey("url")) throw new IllegalArgumentException("Required argument \"url\" is missing");
        if (!bundle.containsKey("isScrollable")) throw new IllegalArgumentException("Required argument \"isScrollable\" is missing");
        // Caller values are put after the defaults, so they override is_root and is_unmanaged
        // whenever they are supplied.
        args.putAll(defaults());
        args.putAll(bundle);
        return new WebViewFragmentArgs(args);
    }

    /**
     * Only the optional flags have defaults, both false; the required keys are never given a
     * default.
     */
    private static Bundle defaults() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_root", false);
        bundle.putBoolean("is_unmanaged", false);
        return bundle;
    }

    public String getName() {
        return bundle.getString("name");
    }

    public String getUrl() {
        return bundle.getString("url");
    }

    public boolean getIsScrollable() {
        return bundle.getBoolean("isScrollable");
    }

    public boolean getIsRoot() {
        return bundle.getBoolean("is_root");
    }

    public boolean getIsUnmanaged() {
        return bundle.getBoolean("is_unmanaged");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public static class Builder {
        private final Bundle bundle = defaults();

        public Builder(@NonNull String name, @NonNull String url, boolean isScrollable) {
            bundle.putString("name", name);
            bundle.putString("url", url);
            bundle.putBoolean("isScrollable", isScrollable);
        }

        @NonNull
        public Builder setIsRoot(boolean isRoot) {
            bundle.putBoolean("is_root", isRoot);
            return this;
        }

        @NonNull
        public Builder setIsUnmanaged(boolean isUnmanaged) {
            bundle.putBoolean("is_unmanaged", isUnmanaged);
            return this;
        }

        @NonNull
        public WebViewFragmentArgs build() {
            // Builds from a copy, so setter calls made afterwards do not change arguments already
            // built.
            return new WebViewFragmentArgs(new Bundle(bundle));
        }
    }
}
