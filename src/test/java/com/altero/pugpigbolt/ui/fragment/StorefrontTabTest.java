/*
 * Tests the editions tab's storefront pages. These are web views whose data and actions pass
 * through the PugpigBridgeService each page registers as a script interface. openStorefront
 * selects the tab and polls until the group fragment's first page reports editions in
 * storefrontData. Tests then call the bridge as the page would, or hand the web view client a link
 * tap. Downloads and removals are checked through the bridge's JSON and through the app's edition
 * library and its cache. A cold-start test launches the activity with an edition link and polls
 * the news tab for the edition's timeline.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.EditionLibrary;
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

import java.util.Collections;
import java.util.Map;

import okhttp3.HttpUrl;


/** The editions (storefront) tab against the content server stand-in, whose catalogue has two editions in the editions tab, one in each shipped filter group. */
@RunWith(RobolectricTestRunner.class)
public class StorefrontTabTest extends AgainstContentServer {
    /**
     * The editions tab's host, tagged "tab:editions".
     */
    private static NavHostFragment editionsHost(TabContainerActivity activity) {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:editions");
    }

    /** Opens the editions tab and waits for its storefront page to have the catalogue's editions. */
    private static StorefrontFragment openStorefront(TabContainerActivity activity) throws InterruptedException {
        activity.<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("editions").id);
        // Polls until the host has a primary fragment, which must be the group fragment that holds
        // one storefront page per filter group.
        Fragment root = await(() -> editionsHost(activity).getChildFragmentManager().getPrimaryNavigationFragment());
        assertTrue(root instanceof StorefrontGroupFragment);
        return await(() -> {
            for (Fragment f : root.getChildFragmentManager().getFragments()) {
                // A page counts only once its view exists and its storefrontData lists at least
                // one edition.
                if (f instanceof StorefrontFragment && f.getView() != null
                        && JSONUtils.parse(((StorefrontFragment) f).storefrontData()).optJSONArray("editions").length() > 0) {
                    return (StorefrontFragment) f;
                }
            }
            return null;
        });
    }

    private static JSONObject edition(PugpigBridgeService bridge, int index) {
        // Parses storefrontData again on every call, so repeated reads see the edition's current
        // state; optJSONObject gives null past the end of the array.
        return JSONUtils.parse(bridge.storefrontData()).optJSONArray("editions").optJSONObject(index);
    }

    /**
     * The editions tab's root is the storefront, its filter bar splitting the served editions into the shipped
     * groups; each group's page loads the storefront and gets that group's editions through the bridge.
     */
    @Test
    public void editionsTabShowsTheServedEditionsByGroup() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        StorefrontFragment page = openStorefront(activity);

        WebView webView = page.requireView().findViewById(R.id.webview);
        // The storefront page is loaded from the live domain.
        assertEquals("https://" + App.getLiveDomain() + "/bolt_storefront.html", shadowOf(webView).getLastLoadedUrl());
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(webView).getJavascriptInterface("pugpigBridgeService");
        JSONArray editions = JSONUtils.parse(bridge.storefrontData()).getJSONArray("editions");
        // The first group's page gets only its own edition, edition-1, of the two served.
        assertEquals(1, editions.length());
        assertEquals("edition-1", editions.getJSONObject(0).getString("id"));

        TabLayout filters = page.requireParentFragment().requireView().findViewById(R.id.tabbar);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(2, filters.getTabCount());
        // Selecting the second filter tab brings up a second page, told apart from the first by
        // identity.
        filters.getTabAt(1).select();
        PugpigBridgeService weekly = await(() -> {
            for (Fragment f : page.requireParentFragment().getChildFragmentManager().getFragments()) {
                if (f != page && f instanceof StorefrontFragment && f.getView() != null) {
                    return (PugpigBridgeService) shadowOf((WebView) f.requireView().findViewById(R.id.webview)).getJavascriptInterface("pugpigBridgeService");
                }
            }
            return null;
        });
        // The second group's page gets edition-2 and nothing else.
        assertEquals("edition-2", edition(weekly, 0).getString("id"));
        assertEquals(1, JSONUtils.parse(weekly.storefrontData()).getJSONArray("editions").length());
    }

    /**
     * The page downloads an edition through the bridge, sees its state and progress in storefrontData and is told
     * of each change (EditionUpdate); removing it deletes its files and leaves the other downloaded edition.
     */
    @Test
    public void editionIsDownloadedAndRemovedThroughThePage() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        WebView webView = openStorefront(activity).requireView().findViewById(R.id.webview);
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(webView).getJavascriptInterface("pugpigBridgeService");
        assertFalse(edition(bridge, 0).getBoolean("downloaded"));
        // An empty script clears the last evaluated script, so the later check sees only what the
        // download updates evaluated.
        webView.evaluateJavascript("", null);

        // Both editions are downloaded, but only edition-1 is in this page's group, so
        // edition(bridge, 0) stays edition-1.
        bridge.downloadEdition("edition-1");
        bridge.downloadEdition("edition-2");
        JSONObject downloaded = await(() -> {
            JSONObject e = edition(bridge, 0);
            // Finished means downloaded, no longer downloading and progress exactly 1.0.
            return e.optBoolean("downloaded") && !e.optBoolean("downloading") && e.optDouble("progress") == 1.0 ? e : null;
        });
        assertEquals("edition-1", downloaded.getString("id"));
        // Each change is pushed to the page by evaluating the storefront update script.
        assertEquals(PugpigBridgeService.getUpdateScriptFor("storefront"), shadowOf(webView).getLastEvaluatedJavascript());
        EditionLibrary library = App.getEditionLibrary();
        // edition-2 is not in this page's data, so its completion is read from the library
        // instead.
        await(() -> library.progress("edition-2").getProgress() == 1.0 ? true : null);
        HttpUrl cover1 = HttpUrl.get("https://" + App.getLiveDomain() + "/editions/edition-1/assets/cover.png");
        HttpUrl cover2 = HttpUrl.get("https://" + App.getLiveDomain() + "/editions/edition-2/assets/cover.png");
        // A finished download puts the edition's cover into the downloader's cache.
        assertTrue(library.getDownloader().getCache().isInCache(cover1));

        bridge.removeEdition("edition-1");
        // Removal is done when the page stops reporting edition-1 as downloaded and its cover has
        // left the cache; edition-2's files must remain.
        await(() -> !edition(bridge, 0).optBoolean("downloaded") && !library.getDownloader().getCache().isInCache(cover1) ? true : null);
        assertTrue(library.getDownloadedIdentifiers().contains("edition-2"));
        assertTrue(library.getDownloader().getCache().isInCache(cover2));
    }

    /** The page's link to an edition opens that edition's timeline in the editions tab, with the storefront as its analytics source. */
    @Test
    public void editionLinkOpensTheEditionTimeline() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        StorefrontFragment page = openStorefront(activity);
        WebView webView = page.requireView().findViewById(R.id.webview);

        // A tapped link is handed to shouldOverrideUrlLoading; true means the app handles the link
        // instead of the web view loading it.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                linkTap(Uri.parse("https://" + App.getLiveDomain() + "/d/id-edition-2")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(handled);
        NavBackStackEntry entry = editionsHost(activity).getNavController().getCurrentBackStackEntry();
        assertEquals(R.id.feed_timeline_fragment, entry.getDestination().getId());
        // The feed id comes from the link path: /d/id-edition-2 gives "edition-2".
        assertEquals("edition-2", entry.getArguments().getString("feed_id"));
        assertEquals("editions", entry.getArguments().getString("analytics_tab_group"));
    }

    /** An edition link that starts the app opens the edition with its stories, reported under the tab it opens in. */
    @Test
    public void editionLinkAtAColdStartOpensTheEditionWithItsStories() throws Exception {
        // The edition link is the launch intent, as when a link starts the app.
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + App.getLiveDomain() + "/d/id-edition-1"))).setup().get();
        // At a cold start the edition opens in the news tab, not the editions tab.
        NavHostFragment news = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:news");
        FeedTimelineFragment edition = await(() -> {
            Fragment shown = news.getChildFragmentManager().getPrimaryNavigationFragment();
            return shown instanceof FeedTimelineFragment ? (FeedTimelineFragment) shown : null;
        });

        // Stories arrive after the timeline loads, so the data is polled until it lists at least
        // one.
        JSONArray stories = await(() -> {
            JSONArray now = JSONUtils.parse(edition.timelineData()).optJSONArray("stories");
            return now.length() > 0 ? now : null;
        });
        assertEquals("p1", stories.getJSONObject(0).getString("id"));
        // The analytics name joins the tab it opened in with the edition id.
        assertEquals("/t/news/edition-1", edition.getAnalyticsScreenName());
    }

    /**
     * A request shaped like a tapped link: main frame, user gesture, GET, no redirect and no
     * headers.
     */
    private static WebResourceRequest linkTap(Uri url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
