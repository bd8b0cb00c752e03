package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.ui.tabs.MultiStackNavController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The timeline of one catalogue feed (an edition, or a dynamic page by its feed id); its stories
 * are fetched from the feed's URL, again on a pull to refresh. Opening a downloaded edition records
 * its last-read date, which auto-archive counts from.
 */
public class FeedTimelineFragment extends TimelineFragment {
    private FeedTimelineFragmentArgs args;
    private JSONArray stories = new JSONArray();

    /** Opens the edition with the feed id (the /d/id-&lt;feed&gt; link). */
    public static NavDirections createBundleForFeedId(String feedId, String tabGroup, String filterGroup, boolean retainCarousel) {
        // Only edition links carry the carousel flag; dynamic pages keep the default.
        return analyticsGroups(NavGraphDirections.actionGlobalDynamicTimeline().setFeedId(feedId), tabGroup, filterGroup)
                .setRetainCarouselState(retainCarousel);
    }

    /** Opens the dynamic page with the feed id (the /d/&lt;feed&gt; link). */
    public static NavDirections createDynamicBundle(String feedId, String tabGroup, String filterGroup) {
        return analyticsGroups(NavGraphDirections.actionGlobalDynamicTimeline().setDynamicFeed(feedId), tabGroup, filterGroup);
    }

    /**
     * The tab group is always set, even when null. A null filter group leaves that argument unset.
     */
    private static NavGraphDirections.ActionGlobalDynamicTimeline analyticsGroups(NavGraphDirections.ActionGlobalDynamicTimeline action, String tabGroup, String filterGroup) {
        action.setAnalyticsTabGroup(tabGroup);
        return filterGroup != null ? action.setAnalyticsFilterGroup(filterGroup) : action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // args is set before super.onCreate, since getFeedId and the other overrides read it and
        // would fail while it is null. With no arguments, an empty bundle makes every getter
        // return null or false.
        args = FeedTimelineFragmentArgs.fromBundle(getArguments() != null ? getArguments() : new Bundle());
        super.onCreate(savedInstanceState);
        // Only a downloaded edition records a last-read date.
        if (App.getEditionLibrary().getDownloadedIdentifiers().contains(args.getFeedId())) {
            App.getEditionLibrary().updateLastReadDate(args.getFeedId());
        }
        refresh();
    }

    @Override
    protected void refresh() {
        // once the catalogue has loaded (a link may start the app with this page); a failed fetch keeps the shown stories
        StoriesFeed.fetch(getFeedId(), response -> App.runOnMainThread(() -> {
            if (response.isSuccessful()) stories = response.getStories();
            // Redraws even after a failed fetch, then with the stories already held.
            updateTimeline(null);
        }));
    }

    @Override
    String getFeedId() { return args.getFeedId() != null ? args.getFeedId() : args.getDynamicFeed(); }

    @Override
    String getTitle() {
        FeedReference feed = getFeedReference();
        // The title stays empty until the catalogue holds the feed.
        return feed != null ? feed.title : "";
    }

    @Override
    FeedReference getFeedReference() {
        // Looks up on the calling thread.
        return App.getCatalogFeed().getFeedByFeedIdSynchronously(getFeedId());
    }

    @NonNull
    @Override
    protected String getType() { return "Timeline"; }

    @NonNull
    @Override
    protected String getTimelineUrl() { return App.getBoltTimelineHtmlUrl(); }

    @NonNull
    @Override
    protected JSONArray getStories() { return stories; }

    @NonNull
    @Override
    protected Map<String, JSONObject> getTimelineInfo() { return new HashMap<>(); }

    @Override
    protected boolean getRetainCarouselState() { return args.getRetainCarouselState(); }

    @Override
    protected String getAnalyticsScreenName() {
        // For example, tab group "Home" and feed "e42" give "/t/Home/e42". A null part appears as
        // "null".
        return String.format(Locale.US, "/t/%s/%s", getAnalyticsTabGroup(), getFeedId());
    }

    @Override
    protected String getAnalyticsFilterGroup() { return args.getAnalyticsFilterGroup(); }

    @Override
    protected String getAnalyticsTabGroup() {
        // a link from outside the app names no tab: the tab the page is shown in
        return args.getAnalyticsTabGroup() != null ? args.getAnalyticsTabGroup() : MultiStackNavController.tabNameOf(this);
    }
}
