/*
 * Wraps a timeline tab's navigation arguments in a Bundle. fromBundle lays the caller's bundle
 * over a shared set of defaults. Builder starts from those same defaults and sets values one at a
 * time. Getters read straight from the merged bundle, so any key the caller did not supply returns
 * its default. toBundle and build each hand out a new Bundle, so adding or removing keys on the
 * result does not affect the wrapped arguments.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The navigation arguments of a timeline tab (TimelineGroupFragment), under the navigation graph's keys; absent optional
 * arguments take their defaults.
 */
public class TimelineGroupFragmentArgs implements NavArgs {
    /**
     * The merged argument map. Only the constructor assigns it and every getter only reads it.
     */
    private final Bundle bundle;

    private TimelineGroupFragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public static TimelineGroupFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // Set before any read so that unparcelling of stored values uses this app's class loader.
        bundle.setClassLoader(TimelineGroupFragmentArgs.class.getClassLoader());
        Bundle args = new Bundle();
        // A group that is present but null is refused, while an absent group is allowed and falls
        // back to the default. For example, a bundle with no "group" key gives getGroup() == "".
        if (bundle.containsKey("group") && bundle.get("group") == null) throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
        // Defaults go in first and the caller's bundle second, so every key the caller supplies
        // overwrites its default. This includes an explicit null for an optional key such as
        // selected_feed_id.
        args.putAll(defaults());
        args.putAll(bundle);
        return new TimelineGroupFragmentArgs(args);
    }

    /**
     * These defaults are shared by fromBundle and Builder: group is the empty string, the two
     * booleans are false, and every other argument is null.
     */
    private static Bundle defaults() {
        Bundle bundle = new Bundle();
        bundle.putString("group", "");
        bundle.putStringArray("taxonomies", null);
        bundle.putString("selected_feed_id", null);
        bundle.putString("selected_story_id", null);
        bundle.putString("analytics_screen_group", null);
        bundle.putString("analytics_tab_group", null);
        bundle.putString("analytics_filter_group", null);
        bundle.putBoolean("retain_carousel_state", false);
        bundle.putBoolean("is_root", false);
        return bundle;
    }

    /**
     * Never null when built through fromBundle or Builder, since both reject a null group and the
     * default is empty.
     */
    public String getGroup() {
        return bundle.getString("group");
    }

    /**
     * Null unless the caller supplied an array.
     */
    public String[] getTaxonomies() {
        return bundle.getStringArray("taxonomies");
    }

    public String getSelectedFeedId() {
        return bundle.getString("selected_feed_id");
    }

    public String getSelectedStoryId() {
        return bundle.getString("selected_story_id");
    }

    public String getAnalyticsScreenGroup() {
        return bundle.getString("analytics_screen_group");
    }

    public String getAnalyticsTabGroup() {
        return bundle.getString("analytics_tab_group");
    }

    public String getAnalyticsFilterGroup() {
        return bundle.getString("analytics_filter_group");
    }

    public boolean getRetainCarouselState() {
        return bundle.getBoolean("retain_carousel_state");
    }

    public boolean getIsRoot() {
        return bundle.getBoolean("is_root");
    }

    @NonNull
    public Bundle toBundle() {
        // Each call returns a new Bundle, so keys the caller adds to or removes from the result do
        // not reach this object.
        return new Bundle(bundle);
    }

    /**
     * Builds arguments without a source bundle, starting from the defaults, so any setter left
     * uncalled keeps its default. There is no setter for the selected feed or story id, so
     * arguments built here always carry null for both.
     */
    public static class Builder {
        private final Bundle bundle = defaults();

        public Builder() {
        }

        @NonNull
        public Builder setGroup(@NonNull String group) {
            // An explicit check is needed because @NonNull is only an annotation and does not stop
            // a null at run time.
            if (group == null) throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
            bundle.putString("group", group);
            return this;
        }

        @NonNull
        public Builder setTaxonomies(String[] taxonomies) {
            bundle.putStringArray("taxonomies", taxonomies);
            return this;
        }

        @NonNull
        public Builder setAnalyticsScreenGroup(String analyticsScreenGroup) {
            bundle.putString("analytics_screen_group", analyticsScreenGroup);
            return this;
        }

        @NonNull
        public Builder setAnalyticsTabGroup(String analyticsTabGroup) {
            bundle.putString("analytics_tab_group", analyticsTabGroup);
            return this;
        }

        @NonNull
        public Builder setAnalyticsFilterGroup(String analyticsFilterGroup) {
            bundle.putString("analytics_filter_group", analyticsFilterGroup);
            return this;
        }

        @NonNull
        public Builder setRetainCarouselState(boolean retainCarouselState) {
            bundle.putBoolean("retain_carousel_state", retainCarouselState);
            return this;
        }

        @NonNull
        public Builder setIsRoot(boolean isRoot) {
            bundle.putBoolean("is_root", isRoot);
            return this;
        }

        @NonNull
        public TimelineGroupFragmentArgs build() {
            // Copies the builder's bundle so that later setter calls on this Builder do not change
            // arguments already built.
            return new TimelineGroupFragmentArgs(new Bundle(bundle));
        }
    }
}
