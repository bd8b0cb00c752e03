/*
 * Wraps one Bundle of the reader's navigation arguments, and every getter reads straight from it.
 * Both fromBundle and the Builder start from defaults(), so each key is always present and absent
 * optional arguments come back as their default. fromBundle rejects an explicit null sourceScreen,
 * then lays the passed bundle over the defaults so passed values win. toBundle and build hand out
 * new Bundle objects, so adding or replacing keys in a returned bundle leaves this object and the
 * builder unchanged.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The navigation arguments of the article reader (ContentGroupFragment), under the navigation graph's keys; absent optional
 * arguments take their defaults.
 */
public class ContentGroupFragmentArgs implements NavArgs {
    private final Bundle bundle;

    private ContentGroupFragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public static ContentGroupFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(ContentGroupFragmentArgs.class.getClassLoader());
        Bundle args = new Bundle();
        // The check has to run before the merge: a present but null sourceScreen would overwrite
        // the default "" and getSourceScreen would return null. A missing key is allowed and keeps
        // "".
        if (bundle.containsKey("sourceScreen") && bundle.get("sourceScreen") == null) throw new IllegalArgumentException("Argument \"sourceScreen\" is marked as non-null but was passed a null value.");
        // Defaults go in first and the caller's keys second, so a bundle holding only url still
        // reads json as null, sourceScreen as "" and retainCarouselState as false.
        args.putAll(defaults());
        args.putAll(bundle);
        return new ContentGroupFragmentArgs(args);
    }

    private static Bundle defaults() {
        Bundle bundle = new Bundle();
        bundle.putString("json", null);
        bundle.putString("sourceScreen", "");
        bundle.putString("url", null);
        bundle.putString("feedId", null);
        bundle.putString("feedReference", null);
        bundle.putBoolean("retainCarouselState", false);
        return bundle;
    }

    public String getJson() {
        return bundle.getString("json");
    }

    public String getSourceScreen() {
        return bundle.getString("sourceScreen");
    }

    public String getUrl() {
        return bundle.getString("url");
    }

    public String getFeedId() {
        return bundle.getString("feedId");
    }

    public String getFeedReference() {
        return bundle.getString("feedReference");
    }

    public boolean getRetainCarouselState() {
        return bundle.getBoolean("retainCarouselState");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public static class Builder {
        /**
         * Starting from defaults() means any field never set builds to its default value.
         */
        private final Bundle bundle = defaults();

        public Builder() {
        }

        @NonNull
        public Builder setJson(String json) {
            bundle.putString("json", json);
            return this;
        }

        @NonNull
        public Builder setSourceScreen(@NonNull String sourceScreen) {
            // The @NonNull annotation does not stop a null at run time; this check does, and it
            // gives the same error as fromBundle.
            if (sourceScreen == null) throw new IllegalArgumentException("Argument \"sourceScreen\" is marked as non-null but was passed a null value.");
            bundle.putString("sourceScreen", sourceScreen);
            return this;
        }

        @NonNull
        public Builder setUrl(String url) {
            bundle.putString("url", url);
            return this;
        }

        @NonNull
        public Builder setFeedId(String feedId) {
            bundle.putString("feedId", feedId);
            return this;
        }

        @NonNull
        public Builder setFeedReference(String feedReference) {
            bundle.putString("feedReference", feedReference);
            return this;
        }

        @NonNull
        public Builder setRetainCarouselState(boolean retainCarouselState) {
            bundle.putBoolean("retainCarouselState", retainCarouselState);
            return this;
        }

        @NonNull
        public ContentGroupFragmentArgs build() {
            // The built args get their own Bundle, so setter calls made on the builder afterwards
            // do not change args that were already built.
            return new ContentGroupFragmentArgs(new Bundle(bundle));
        }
    }
}
