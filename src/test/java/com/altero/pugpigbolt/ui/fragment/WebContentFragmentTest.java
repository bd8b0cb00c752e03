/*
 * A single Robolectric test that sends a /c/search link as a new intent to an already running
 * container and then checks the news tab's top screen. That screen must be exactly a
 * WebContentFragment whose web view loaded the source base URL's bolt_search.html with the link's
 * q parameter carried over, under the search title in its toolbar.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search command link opens the search page over the current tab. */
@RunWith(RobolectricTestRunner.class)
public class WebContentFragmentTest {

    @Test
    public void searchLinkOpensTheSearchPage() {
        ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();
        // newIntent delivers the link to the running activity instead of starting a new one; the
        // idle lets the navigation it starts commit before the host is read.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/search?q=budget")));
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tab:news");
        Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Compares classes exactly, so a subclass of WebContentFragment would fail here.
        assertEquals(WebContentFragment.class, page.getClass());
        WebView webView = page.requireView().findViewById(R.id.webview);
        assertEquals(App.getSourceBaseUrl() + "/bolt_search.html?q=budget", shadowOf(webView).getLastLoadedUrl());
        MaterialToolbar toolbar = page.requireView().findViewById(R.id.toolbar);
        assertEquals(App.getContext().getString(R.string.screen_title_search), toolbar.getTitle().toString());
    }
}
