/*
 * Keeps a copy of the bundle it is given and reads each argument under its snake_case key. A
 * missing string reads as null and a missing retain_carousel_state reads as false; there are no
 * stored defaults.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** Arguments of FeedTimelineFragment; the keys are those of NavGraphDirections.ActionGlobalDynamicTimeline. */
public class FeedTimelineFragmentArgs implements NavArgs {
    private final Bundle arguments;

    private FeedTimelineFragmentArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static FeedTimelineFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(FeedTimelineFragmentArgs.class.getClassLoader());
        // Copying the bundle means later changes to the caller's bundle do not reach these args.
        return new FeedTimelineFragmentArgs(new Bundle(bundle));
    }

    public String getFeedId() { return arguments.getString("feed_id"); }
    public String getDynamicFeed() { return arguments.getString("dynamic_feed"); }
    public String getStoryAnchorId() { return arguments.getString("story_anchor_id"); }
    public String getAnalyticsTabGroup() { return arguments.getString("analytics_tab_group"); }
    public String getAnalyticsFilterGroup() { return arguments.getString("analytics_filter_group"); }
    /**
     * The explicit default covers a bundle that never set the key, which is the case for links
     * that only name a feed.
     */
    public boolean getRetainCarouselState() { return arguments.getBoolean("retain_carousel_state", false); }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {
        /**
         * Starts empty, so any setter left uncalled reads back through the getters as null or
         * false.
         */
        private final Bundle arguments = new Bundle();

        public Builder setFeedId(String feedId) { arguments.putString("feed_id", feedId); return this; }
        public Builder setStoryAnchorId(String storyAnchorId) { arguments.putString("story_anchor_id", storyAnchorId); return this; }
        public Builder setAnalyticsTabGroup(String group) { arguments.putString("analytics_tab_group", group); return this; }
        public Builder setAnalyticsFilterGroup(String group) { arguments.putString("analytics_filter_group", group); return this; }
        public Builder setRetainCarouselState(boolean retain) { arguments.putBoolean("retain_carousel_state", retain); return this; }

        @NonNull
        public FeedTimelineFragmentArgs build() { return new FeedTimelineFragmentArgs(arguments); }
    }
}
