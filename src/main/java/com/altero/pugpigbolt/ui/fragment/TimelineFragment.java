package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.databinding.FragmentTimelineBinding;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One timeline: the content server's timeline page (getTimelineUrl()) in a web view. The page reads
 * its stories through the app's bridge (timelineData) and is told to read again by updateTimeline.
 * Pulling the page down refreshes the timeline (refresh) and tracks the pull.
 */
public abstract class TimelineFragment extends Fragment {
    protected FragmentTimelineBinding binding;

    abstract String getFeedId();

    abstract String getTitle();

    abstract FeedReference getFeedReference();

    @NonNull
    protected abstract String getType();

    @NonNull
    protected abstract String getTimelineUrl();

    @NonNull
    protected abstract JSONArray getStories();

    @NonNull
    protected abstract Map<String, JSONObject> getTimelineInfo();

    protected abstract boolean getRetainCarouselState();

    protected abstract String getAnalyticsScreenName();

    protected abstract String getAnalyticsFilterGroup();

    protected abstract String getAnalyticsTabGroup();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come first: everything below uses binding. An override of onBindView has to set
        // binding.
        onBindView(inflater, container);
        WebViewHelper.configureWebView(this, binding.webview, getType(), true, false);
        binding.webview.setWebViewClient(new WebViewHelperClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A story's link opens the reader on it; other links open as the app opens links.
                JSONArray stories = getStories();
                // Each story's absolute URL is compared to the whole request URL by exact string
                // match. A link that differs only in query or fragment does not open the reader.
                for (int i = 0; i < stories.length(); i++) {
                    JSONObject story = stories.optJSONObject(i);
                    if (request.getUrl().toString().equals(new Story(story).getAbsoluteUrl())) {
                        // The story is passed on as a JSON string.
                        ContentGroupFragment.start(getActivity(), getAnalyticsScreenName(), getFeedId(), getFeedReference(), story.toString(), getRetainCarouselState());
                        return true;
                    }
                }
                return standardShouldOverrideUrlLoading(getActivity(), view, request, new App.DeepLinkSource(getType()));
            }
        });
        binding.swipeRefresh.setColorSchemeColors(App.getTheme().getTimeline_pull_to_refresh_icon_colour());
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(App.getTheme().getTimeline_pull_to_refresh_background_colour());
        // Order: haptic feedback, then tracking, then the refresh itself.
        binding.swipeRefresh.setOnRefreshListener(() -> {
            AppUtils.vibrate();
            App.getAnalytics().trackTimelinePullToRefresh(getFeedReference(), getAnalyticsTabGroup(), getAnalyticsFilterGroup());
            refresh();
        });
        binding.webview.setAttachedSwipeRefreshLayout(binding.swipeRefresh);
        binding.webview.loadBoltUrl(getTimelineUrl());
        return binding.getRoot();
    }

    public void onBindView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = FragmentTimelineBinding.inflate(inflater, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after destroying, so later updateTimeline, scrollToTop and getScrollYPosition
        // calls on a destroyed view do nothing.
        if (binding != null) {
            binding.webview.destroy();
            binding = null;
        }
    }

    /** What the page asks for: {"type", "feedId", "title", "stories", "info"}. */
    public String timelineData() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", getType());
            data.put("feedId", getFeedId());
            data.put("title", getTitle());
            data.put("stories", getStories());
            // The info map is sent as one JSON object keyed as in the map.
            data.put("info", new JSONObject(getTimelineInfo()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data.toString();
    }

    /** Fetches the timeline's stories again, then updateTimeline; here the stories are read again as they are. */
    protected void refresh() {
        updateTimeline(null);
    }

    /** Tells the page its stories changed; it reads them again through the bridge. */
    void updateTimeline(Object unused) {
        if (binding != null) {
            // Stops the pull spinner whatever triggered the update.
            binding.swipeRefresh.setRefreshing(false);
            binding.webview.evaluateJavascript("window.dispatchEvent(new Event('timelineUpdated'));", null);
        }
    }

    void scrollToTop() {
        if (binding != null) binding.webview.scrollTo(0, 0);
    }

    int getScrollYPosition() {
        return binding != null ? binding.webview.getScrollY() : 0;
    }
}
