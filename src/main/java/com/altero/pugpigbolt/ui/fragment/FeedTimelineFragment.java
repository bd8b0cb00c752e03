package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.net.Timeout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The timeline of one catalogue feed; its stories are fetched from the feed's URL. */
public class FeedTimelineFragment extends TimelineFragment {
    private FeedTimelineFragmentArgs args;
    private JSONArray stories = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        args = FeedTimelineFragmentArgs.fromBundle(getArguments() != null ? getArguments() : new Bundle());
        super.onCreate(savedInstanceState);
        FeedReference feed = getFeedReference();
        if (feed != null) {
            StoriesFeed.fetch(feed, Timeout.distantFuture, response -> App.runOnMainThread(() -> {
                stories = response.getStories();
                updateTimeline(null);
            }));
        }
    }

    @Override
    String getFeedId() { return args.getFeedId(); }

    @Override
    String getTitle() {
        FeedReference feed = getFeedReference();
        return feed != null ? feed.title : "";
    }

    @Override
    FeedReference getFeedReference() {
        return App.getCatalogFeed().getFeedByFeedIdSynchronously(args.getFeedId());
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
        return String.format(Locale.US, "/t/%s/%s", args.getAnalyticsTabGroup(), args.getFeedId());
    }

    @Override
    protected String getAnalyticsFilterGroup() { return args.getAnalyticsFilterGroup(); }

    @Override
    protected String getAnalyticsTabGroup() { return args.getAnalyticsTabGroup(); }
}
