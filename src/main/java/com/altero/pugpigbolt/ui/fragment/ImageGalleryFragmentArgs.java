/*
 * Lays the passed bundle over defaults() so that both keys always exist; each getter returns null
 * when the caller gave nothing. There is no null check and no builder. toBundle returns a new
 * Bundle holding the merged values.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The navigation arguments of the image gallery (ImageGalleryFragment), under the navigation graph's keys; absent optional
 * arguments take their defaults.
 */
public class ImageGalleryFragmentArgs implements NavArgs {
    private final Bundle bundle;

    private ImageGalleryFragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public static ImageGalleryFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(ImageGalleryFragmentArgs.class.getClassLoader());
        Bundle args = new Bundle();
        args.putAll(defaults());
        // Added after the defaults, so the caller's values replace them key by key.
        args.putAll(bundle);
        return new ImageGalleryFragmentArgs(args);
    }

    private static Bundle defaults() {
        Bundle bundle = new Bundle();
        bundle.putString("imageJson", null);
        bundle.putString("storyJson", null);
        return bundle;
    }

    public String getImageJson() {
        return bundle.getString("imageJson");
    }

    public String getStoryJson() {
        return bundle.getString("storyJson");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
