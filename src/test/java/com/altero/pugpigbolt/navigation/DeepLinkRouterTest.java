package com.altero.pugpigbolt.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.app.BuildConfig;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Links reaching the tab container go through the app's router (handleBoltDeepLink). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {
    /**
     * JUnit builds a new instance for each test, so each test starts from a fresh tab container.
     */
    private final ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();

    private NavBackStackEntry follow(String link) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Idling runs the router's posted navigation before the back stack is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The host fragment of the current tab, where edition and content links open.
        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tab:news");
        return host.getNavController().getCurrentBackStackEntry();
    }

    /** On the app's domain, /d/id-<feed> opens that edition's timeline and any other page opens as content. */
    @Test
    public void editionAndContentLinksOpenInTheCurrentTab() {
        NavBackStackEntry edition = follow("https://localhost/d/id-edition-1");
        assertEquals(R.id.feed_timeline_fragment, edition.getDestination().getId());
        assertEquals("edition-1", edition.getArguments().getString("feed_id"));

        NavBackStackEntry story = follow("https://localhost/feeds/news/stories/a.html");
        assertEquals(R.id.content_group_fragment, story.getDestination().getId());
        assertEquals("https://localhost/feeds/news/stories/a.html", story.getArguments().getString("url"));
    }

    /** A link off the app's domains is handed to the app that opens it; the tab stays where it was. */
    @Test
    public void foreignLinkOpensOutsideTheApp() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Without this entry nothing resolves the link and it is dropped, as in
        // linkNothingOpensIsDropped.
        shadowOf(App.getContext().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")), browser);
        NavBackStackEntry current = follow("https://example.org/page");
        // Still on the timeline group: following the link did not navigate the tab.
        assertEquals(R.id.timeline_group_fragment, current.getDestination().getId());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/page"), started.getData());
    }

    /** A link that no app opens (here one without a scheme) is dropped; the tab stays where it was. */
    @Test
    public void linkNothingOpensIsDropped() {
        // Without a scheme no app resolves the link, so nothing is started.
        NavBackStackEntry current = follow("localhost/t/editions");
        assertEquals(R.id.timeline_group_fragment, current.getDestination().getId());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** /c/logs/send hands the log, headed by the app's id and version, to another app. */
    @Test
    public void logsLinkSendsTheLogHeadedByTheVersion() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/logs/send")));
        // Moves the clock on a second, not just idles, so work posted with a delay runs before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The started intent is a chooser, and the send intent is inside it under EXTRA_INTENT.
        Intent send = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The log's first line is "App: <id> <version>" ending in a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("App: " + App.getAppId() + " " + BuildConfig.VERSION_NAME + "\n"));
    }
}
