/*
 * Robolectric tests of the timeline tab against the content server that AgainstContentServer
 * provides, serving a sample catalogue from files under stubs/contentserver. Tests reach the news
 * tab's root through its nav host tag, wait for the feed tab bar to fill, then reach the
 * TimelineFragment's web view and the JavaScript interface registered on it as
 * "pugpigBridgeService", reading timelineData() as the page would. The suppliers passed to await
 * return null for "not yet" and a value to finish, and that value is handed back. Two tests change
 * a served feed file or make the server fail, and undo both in finally.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.util.JSONUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The timeline tab against the content server stand-in (its sample catalogue: news, sport and two editions). */
@RunWith(RobolectricTestRunner.class)
public class TimelineTabsTest extends AgainstContentServer {
    /**
     * The primary navigation fragment of a tab's host is the screen on top of that tab's stack.
     */
    private static Fragment root(TabContainerActivity activity, String tab) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:" + tab);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The feeds arrive from the server after the view exists, so an empty tab bar returns null and
     * await keeps polling.
     */
    private static TabLayout feedTabs(TabContainerActivity activity) throws InterruptedException {
        return await(() -> {
            TabLayout tabs = root(activity, "news").requireView().findViewById(R.id.tabbar);
            return tabs.getTabCount() > 0 ? tabs : null;
        });
    }

    /** The news tab's root lists the catalogue's timeline feeds (not its editions); the chosen feed outlives the activity. */
    @Test
    public void timelineTabShowsTheFeedsAndKeepsTheChosenOne() throws Exception {
        ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();
        // The catalogue holds two timeline feeds and editions; only the feeds become tabs,
        // identified by their tags in order news, sport.
        assertTrue(root(controller.get(), "news") instanceof TimelineGroupFragment);
        TabLayout tabs = feedTabs(controller.get());
        assertEquals(2, tabs.getTabCount());
        assertEquals("news", tabs.getTabAt(0).getTag());
        assertEquals("sport", tabs.getTabAt(1).getTag());
        // a feed without its own theme keeps the theme's timeline toolbar colour
        View shim = root(controller.get(), "news").requireView().findViewById(R.id.toolbar_status_shim);
        // The shim's background is read as a ColorDrawable and must match the theme's timeline
        // toolbar colour exactly.
        assertEquals(App.getTheme().getTimeline_toolbar_backgroundColour(), ((ColorDrawable) shim.getBackground()).getColor());

        // Selecting sport and then destroying the activity means a fresh activity can only select
        // sport if the choice was kept outside the activity instance.
        tabs.getTabAt(1).select();
        controller.pause().stop().destroy();

        TabContainerActivity restarted = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        TabLayout restartedTabs = feedTabs(restarted);
        assertEquals("sport", restartedTabs.getTabAt(restartedTabs.getSelectedTabPosition()).getTag());
    }

    /** A story the timeline page saves through the bridge shows on the saved tab's timeline. */
    @Test
    public void storySavedThroughTheBridgeIsOnTheSavedTimeline() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        feedTabs(activity);
        TimelineFragment news = newsTimeline(activity);
        WebView page = news.requireView().findViewById(R.id.webview);
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(page).getJavascriptInterface("pugpigBridgeService");
        // optJSONObject(1) stays null until at least two stories have loaded, so await retries
        // until the second story exists and returns it.
        JSONObject story = await(() -> JSONUtils.parse(bridge.timelineData()).optJSONArray("stories").optJSONObject(1));

        // Saves the second story as the page would call the bridge; the saved tab must then list
        // exactly this story.
        bridge.saveStory(story.toString(), 1);

        // Selecting the configured tab id on the bottom bar does what a tap would; the idle
        // commits the tab switch before its root is read.
        activity.<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("saved").id);
        shadowOf(Looper.getMainLooper()).idle();
        SavedTimelineFragment saved = (SavedTimelineFragment) root(activity, "saved");
        // Exactly one story is expected, matched to the saved one by its id.
        JSONArray savedStories = new JSONObject(saved.timelineData()).getJSONArray("stories");
        assertEquals(1, savedStories.length());
        assertEquals(story.getString("id"), savedStories.getJSONObject(0).getString("id"));
    }

    /** Pulling a timeline down fetches its feed again: the page gets the feed as the server now has it, and the pull is tracked. */
    @Test
    public void pullingTheTimelineShowsTheChangedFeed() throws Exception {
        Recorder recorder = new Recorder();
        // Registered before the activity is built, so events raised during launch are captured
        // too.
        App.getAnalytics().addProvider("Recorder", recorder);
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        feedTabs(activity);
        TimelineFragment news = newsTimeline(activity);
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf((WebView) news.requireView().findViewById(R.id.webview)).getJavascriptInterface("pugpigBridgeService");
        // Waits for all three stories of the served feed, so the later drop to two can only come
        // from the refetch.
        await(() -> JSONUtils.parse(bridge.timelineData()).optJSONArray("stories").length() == 3 ? true : null);

        // The file the server reads for the news feed; its original bytes are kept so finally can
        // restore them even when an assertion fails, leaving later tests the unchanged feed.
        Path feed = Paths.get("stubs/contentserver/content/feeds/news/feed.json");
        byte[] served = Files.readAllBytes(feed);
        try {
            JSONObject changed = new JSONObject(new String(served, StandardCharsets.UTF_8));
            // Dropping index 0 of the three stories leaves two, so after the refetch the page must
            // show two stories with "b" first.
            changed.getJSONArray("stories").remove(0);
            Files.write(feed, changed.toString().getBytes(StandardCharsets.UTF_8));

            pull(news);

            JSONArray stories = await(() -> {
                JSONArray now = JSONUtils.parse(bridge.timelineData()).optJSONArray("stories");
                return now.length() == 2 ? now : null;
            });
            assertEquals("b", stories.getJSONObject(0).getString("id"));
            // Recorder keeps only event categories, so the pull is checked by its category name.
            assertTrue(recorder.events.contains("BoltTimelinePullToRefresh"));

            // a pull while the server fails keeps the stories shown
            server().setFailStatus(503);
            pull(news);
            SwipeRefreshLayout layout = news.requireView().findViewById(R.id.swipe_refresh);
            await(() -> !layout.isRefreshing() ? true : null);
            assertEquals(2, JSONUtils.parse(bridge.timelineData()).optJSONArray("stories").length());
        } finally {
            // Fail status 0 and the saved bytes undo both changes whatever the outcome.
            server().setFailStatus(0);
            Files.write(feed, served);
        }
    }

    /** A completed pull shows the spinner and calls the layout's refresh listener once its animation ends, which does not run here. */
    private static void pull(TimelineFragment timeline) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = timeline.requireView().findViewById(R.id.swipe_refresh);
        // setRefreshing(true) shows the spinner but never notifies the listener.
        layout.setRefreshing(true);
        // The listener sits in the layout's private mListener field, so it is read by reflection
        // and called directly; if the library renames that field, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Choosing another option of a timeline set fetches the open timeline again, for the new set. */
    @Test
    public void anotherTimelineSetRefetchesTheOpenTimeline() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        feedTabs(activity);
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf((WebView) newsTimeline(activity).requireView().findViewById(R.id.webview)).getJavascriptInterface("pugpigBridgeService");
        // The three stories of the default set must be shown first, so the later single story can
        // only come from the refetch.
        await(() -> JSONUtils.parse(bridge.timelineData()).optJSONArray("stories").length() == 3 ? true : null);

        // Choosing only "us" in the "regions" set should make the open timeline fetch again; that
        // set's feed has one story, "f".
        App.getConfig().timelineSets.get("regions").setSelected(Collections.singleton("us"));

        JSONArray stories = await(() -> {
            JSONArray now = JSONUtils.parse(bridge.timelineData()).optJSONArray("stories");
            return now.length() == 1 ? now : null;
        });
        assertEquals("f", stories.getJSONObject(0).getString("id"));
    }

    /** The news tab's timeline page, once its view is made. */
    private static TimelineFragment newsTimeline(TabContainerActivity activity) throws InterruptedException {
        return await(() -> {
            // Fragments whose view is not made yet are skipped, since the caller goes on to
            // requireView; null keeps await polling.
            for (Fragment f : root(activity, "news").getChildFragmentManager().getFragments()) {
                if (f instanceof TimelineFragment && f.getView() != null) return (TimelineFragment) f;
            }
            return null;
        });
    }

    /** Each feed page is reported as /t/<tab>/<feed> when it comes into view, the first one at launch, and its stories open under that screen. */
    @Test
    public void feedPagesAreReportedUnderTheTabTheyAreIn() throws Exception {
        Recorder recorder = new Recorder();
        App.getAnalytics().addProvider("Recorder", recorder);
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        TabLayout tabs = feedTabs(activity);
        // The first feed is reported at launch with no selection, under the /t/<tab>/<feed> form,
        // and the fragment gives the same name.
        await(() -> recorder.screens.contains("/t/news/news") ? true : null);
        assertEquals("/t/news/news", newsTimeline(activity).getAnalyticsScreenName());

        // Selecting the sport feed reports it under the news tab, as /t/news/sport.
        tabs.getTabAt(1).select();
        await(() -> recorder.screens.contains("/t/news/sport") ? true : null);
    }

    /** Records the analytics events' categories and the screens reported. */
    private static class Recorder extends AnalyticsProvider {
        /**
         * Categories only; event names and details are dropped.
         */
        final List<String> events = new ArrayList<>();
        final List<String> screens = new ArrayList<>();

        Recorder() {
            super(null, true);
        }

        /**
         * The provider calls the tests do not check are left empty.
         */
        @Override public void setEnabled(boolean enabled) {}
        @Override public void setUserInfo(Map<String, String> details, Map<String, List<String>> groupDetails) {}
        @Override public void sendEvent(String category, String name, String section, Map<String, String> details) { events.add(category); }
        @Override public void setScreen(String screenName, Map<String, String> details) { screens.add(screenName); }
    }
}
