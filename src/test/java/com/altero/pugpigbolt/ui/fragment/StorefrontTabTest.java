package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.util.JSONUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;


/** The editions (storefront) tab against the content server stand-in, whose catalogue has two editions in the editions tab. */
@RunWith(RobolectricTestRunner.class)
public class StorefrontTabTest extends AgainstContentServer {
    private static NavHostFragment editionsHost(TabContainerActivity activity) {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:editions");
    }

    /** Opens the editions tab and waits for its storefront page to have the catalogue's editions. */
    private static StorefrontFragment openStorefront(TabContainerActivity activity) throws InterruptedException {
        activity.<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("editions").id);
        Fragment root = await(() -> editionsHost(activity).getChildFragmentManager().getPrimaryNavigationFragment());
        assertTrue(root instanceof StorefrontGroupFragment);
        return await(() -> {
            for (Fragment f : root.getChildFragmentManager().getFragments()) {
                if (f instanceof StorefrontFragment && f.getView() != null
                        && JSONUtils.parse(((StorefrontFragment) f).storefrontData()).optJSONArray("editions").length() > 0) {
                    return (StorefrontFragment) f;
                }
            }
            return null;
        });
    }

    /** The editions tab's root is the storefront; its page loads the storefront and gets the served editions through the bridge. */
    @Test
    public void editionsTabShowsTheServedEditions() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        StorefrontFragment page = openStorefront(activity);

        WebView webView = page.requireView().findViewById(R.id.webview);
        assertEquals("https://" + App.getLiveDomain() + "/bolt_storefront.html", shadowOf(webView).getLastLoadedUrl());
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(webView).getJavascriptInterface("pugpigBridgeService");
        JSONArray editions = JSONUtils.parse(bridge.storefrontData()).getJSONArray("editions");
        assertEquals(2, editions.length());
        assertEquals("edition-1", editions.getJSONObject(0).getString("id"));
        assertEquals("edition-2", editions.getJSONObject(1).getString("id"));
    }

    /** The page's link to an edition opens that edition's timeline in the editions tab, with the storefront as its analytics source. */
    @Test
    public void editionLinkOpensTheEditionTimeline() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        StorefrontFragment page = openStorefront(activity);
        WebView webView = page.requireView().findViewById(R.id.webview);

        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                linkTap(Uri.parse("https://" + App.getLiveDomain() + "/d/id-edition-2")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(handled);
        NavBackStackEntry entry = editionsHost(activity).getNavController().getCurrentBackStackEntry();
        assertEquals(R.id.feed_timeline_fragment, entry.getDestination().getId());
        assertEquals("edition-2", entry.getArguments().getString("feed_id"));
        assertEquals("editions", entry.getArguments().getString("analytics_tab_group"));
    }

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
