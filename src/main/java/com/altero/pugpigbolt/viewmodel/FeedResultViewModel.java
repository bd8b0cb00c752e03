package com.altero.pugpigbolt.viewmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.FeedResult;

import java.util.Locale;

/**
 * The catalogue's feeds for one timeline group (a tab), with the analytics names of its screens.
 * The feeds come from App.getCatalogFeed(); the catalogue is loaded when the model is made.
 */
public class FeedResultViewModel extends ViewModel {
    private final String group;
    private final String feedId;
    private final String[] taxonomies;
    private final String analyticsScreenGroup;
    private final String analyticsTabGroup;
    private final String analyticsFilterGroup;

    FeedResultViewModel(String group, String feedId, String[] taxonomies, String analyticsScreenGroup,
                        String analyticsTabGroup, String analyticsFilterGroup) {
        this.group = group;
        this.feedId = feedId;
        this.taxonomies = taxonomies;
        this.analyticsScreenGroup = analyticsScreenGroup;
        this.analyticsTabGroup = analyticsTabGroup;
        this.analyticsFilterGroup = analyticsFilterGroup;
        // Every new model asks the shared catalogue to update, whichever group it serves.
        App.getCatalogFeed().update();
    }

    public LiveData<FeedResult> getFeedResult() {
        // All instances share this one LiveData; it is not filtered by group or feed.
        return App.getCatalogFeed().getState();
    }

    public String getGroup() { return group; }

    /** The one feed this group shows, or null for all of the group's feeds. */
    public String getFeedId() { return feedId; }

    public String[] getTaxonomies() { return taxonomies; }

    /** A followed taxonomy changed: the catalogue is loaded again. */
    public void updateTaxonomies() {
        App.getCatalogFeed().forceRefresh();
    }

    /** "/t/&lt;screen group&gt;/&lt;feed id&gt;", or "/t/&lt;screen group&gt;" without a feed. */
    public String getAnalyticsScreenName(String feedId) {
        // A null feed id is treated like an empty one.
        if (TextUtils.isEmpty(feedId)) return String.format(Locale.US, "/t/%s", analyticsScreenGroup);
        return String.format(Locale.US, "/t/%s/%s", analyticsScreenGroup, feedId);
    }

    public String getAnalyticsTabGroup() { return analyticsTabGroup; }

    public String getAnalyticsFilterGroup() { return analyticsFilterGroup; }

    public static class Factory implements ViewModelProvider.Factory {
        private final String group;
        private final String feedId;
        private final String[] taxonomies;
        private final String analyticsScreenGroup;
        private final String analyticsTabGroup;
        private final String analyticsFilterGroup;

        /** unused is a slot callers pass null for; retainCarouselState is kept by the timelines themselves. */
        public Factory(String group, String feedId, String[] taxonomies, Object unused, String analyticsScreenGroup,
                       String analyticsTabGroup, String analyticsFilterGroup, boolean retainCarouselState) {
            this.group = group;
            this.feedId = feedId;
            this.taxonomies = taxonomies;
            this.analyticsScreenGroup = analyticsScreenGroup;
            this.analyticsTabGroup = analyticsTabGroup;
            this.analyticsFilterGroup = analyticsFilterGroup;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked, so this factory must only be asked for a
            // FeedResultViewModel.
            return (T) new FeedResultViewModel(group, feedId, taxonomies, analyticsScreenGroup, analyticsTabGroup, analyticsFilterGroup);
        }
    }
}
