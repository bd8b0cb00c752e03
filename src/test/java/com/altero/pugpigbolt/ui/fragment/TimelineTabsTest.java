package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;



/** The timeline tab against the content server stand-in (its sample catalogue: news, sport and two editions). */
@RunWith(RobolectricTestRunner.class)
public class TimelineTabsTest extends AgainstContentServer {
    private static Fragment root(TabContainerActivity activity, String tab) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:" + tab);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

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
        assertTrue(root(controller.get(), "news") instanceof TimelineGroupFragment);
        TabLayout tabs = feedTabs(controller.get());
        assertEquals(2, tabs.getTabCount());
        assertEquals("news", tabs.getTabAt(0).getTag());
        assertEquals("sport", tabs.getTabAt(1).getTag());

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
        TimelineFragment news = await(() -> {
            for (Fragment f : root(activity, "news").getChildFragmentManager().getFragments()) {
                if (f instanceof TimelineFragment && f.getView() != null) return (TimelineFragment) f;
            }
            return null;
        });
        WebView page = news.requireView().findViewById(R.id.webview);
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(page).getJavascriptInterface("pugpigBridgeService");
        JSONObject story = await(() -> JSONUtils.parse(bridge.timelineData()).optJSONArray("stories").optJSONObject(1));

        bridge.saveStory(story.toString(), 1);

        activity.<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("saved").id);
        shadowOf(Looper.getMainLooper()).idle();
        SavedTimelineFragment saved = (SavedTimelineFragment) root(activity, "saved");
        JSONArray savedStories = new JSONObject(saved.timelineData()).getJSONArray("stories");
        assertEquals(1, savedStories.length());
        assertEquals(story.getString("id"), savedStories.getJSONObject(0).getString("id"));
    }

    /** Each feed page is reported as /t/<tab>/<feed> when it comes into view, the first one at launch, and its stories open under that screen. */
    @Test
    public void feedPagesAreReportedUnderTheTabTheyAreIn() throws Exception {
        List<String> screens = new ArrayList<>();
        App.getAnalytics().addProvider("Screens", new AnalyticsProvider(null, true) {
            @Override public void setEnabled(boolean enabled) {}
            @Override public void setUserInfo(Map<String, String> details, Map<String, List<String>> groupDetails) {}
            @Override public void sendEvent(String category, String name, String section, Map<String, String> details) {}
            @Override public void setScreen(String screenName, Map<String, String> details) { screens.add(screenName); }
        });
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        TabLayout tabs = feedTabs(activity);
        await(() -> screens.contains("/t/news/news") ? true : null);
        FeedTimelineFragment news = await(() -> {
            for (Fragment f : root(activity, "news").getChildFragmentManager().getFragments()) {
                if (f instanceof FeedTimelineFragment && f.getView() != null) return (FeedTimelineFragment) f;
            }
            return null;
        });
        assertEquals("/t/news/news", news.getAnalyticsScreenName());

        tabs.getTabAt(1).select();
        await(() -> screens.contains("/t/news/sport") ? true : null);
    }
}
