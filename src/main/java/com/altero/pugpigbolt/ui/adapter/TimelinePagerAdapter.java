/*
 * Pages a list of feeds in a ViewPager2, building one FeedTimelineFragment per feed from a
 * navigation-args bundle. Item ids are hashes of feed identifiers, so a page is tied to its feed
 * rather than its position. When setFeeds replaces the list, containsItem lets the pager keep
 * fragments of feeds still present and drop the rest. getFragment finds a page already made
 * through the host's child fragment manager, and the lookups search feeds in list order.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.fragment.FeedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.FeedTimelineFragmentArgs;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One FeedTimelineFragment page per feed, reported under the analytics tab group it is opened in;
 * defaultStory (feed id, story id) anchors that feed's page on the story.
 */
public class TimelinePagerAdapter extends FragmentStateAdapter {
    private final Fragment host;
    private final Pair<String, String> defaultStory;
    private final String analyticsTabGroup;
    /**
     * Not final: setFeeds swaps in a new list, and every position-based method reads whichever
     * list is current.
     */
    private ArrayList<FeedReference> feeds;

    public TimelinePagerAdapter(Fragment host, ArrayList<FeedReference> feeds, Pair<String, String> defaultStory, String analyticsTabGroup) {
        super(host);
        this.host = host;
        this.analyticsTabGroup = analyticsTabGroup;
        this.feeds = feeds;
        this.defaultStory = defaultStory;
    }

    public void setFeeds(ArrayList<FeedReference> feeds) {
        this.feeds = feeds;
        // A full refresh makes the pager re-read item ids and call containsItem, so only fragments
        // whose feed has gone are removed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        String feedId = getFeedId(position);
        FeedTimelineFragment fragment = new FeedTimelineFragment();
        fragment.setArguments(new FeedTimelineFragmentArgs.Builder()
                .setFeedId(feedId)
                .setAnalyticsTabGroup(analyticsTabGroup)
                .setStoryAnchorId(defaultStory != null && feedId.equals(defaultStory.first) ? defaultStory.second : null)
                .build().toBundle());
        return fragment;
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public long getItemId(int position) {
        // Derived from the identifier, not the position, so a feed that moves keeps the same
        // fragment.
        return getFeedId(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (FeedReference feed : feeds) {
            // Must derive the id exactly as getItemId does, or live pages would be judged gone and
            // rebuilt.
            if (feed.identifier.hashCode() == itemId) return true;
        }
        return false;
    }

    /** The page's fragment once the pager has made it ("f" + item id is the tag FragmentStateAdapter gives it), else null. */
    public TimelineFragment getFragment(int position) {
        if (position < 0 || position >= feeds.size()) return null;
        // The adapter was built with super(host), so its fragments live in the host's child
        // fragment manager.
        Fragment fragment = host.getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
        return fragment instanceof TimelineFragment ? (TimelineFragment) fragment : null;
    }

    public String getFeedId(int position) {
        return feeds.get(position).identifier;
    }

    public FeedReference getFeed(int position) {
        // Bounds-checked and returns null, unlike getFeedId and getPageTitle, which expect a valid
        // position.
        return position >= 0 && position < feeds.size() ? feeds.get(position) : null;
    }

    public FeedReference firstFeedWithId(String feedId) {
        for (FeedReference feed : feeds) {
            if (Objects.equals(feed.identifier, feedId)) return feed;
        }
        return null;
    }

    public FeedReference firstFeedWithCollectionParent(String collectionParent) {
        for (FeedReference feed : feeds) {
            // The first feed in list order whose parents include the collection wins.
            if (feed.collectionParents.contains(collectionParent)) return feed;
        }
        return null;
    }

    public int indexOfFeedId(String feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            if (Objects.equals(feeds.get(i).identifier, feedId)) return i;
        }
        return -1;
    }

    public CharSequence getPageTitle(int position) {
        return feeds.get(position).title;
    }

    /** A feed with "hidden" collection type keeps its page but gets no visible tab. */
    public boolean isHidden(int position) {
        // Calling equals on the literal keeps a null collectionType from throwing; it simply
        // counts as visible.
        return "hidden".equals(feeds.get(position).collectionType);
    }
}
