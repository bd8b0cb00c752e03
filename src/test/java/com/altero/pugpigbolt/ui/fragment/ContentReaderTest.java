/*
 * Robolectric tests open TabContainerActivity and drive the story reader as a user would: tapping
 * a timeline story, navigating by url, saving, opening the saved feed, pairing PDF pages into
 * spreads and reaching a paywall. Each test builds the activity and navigates, then calls await
 * with a lambda that returns null until the wanted fragment, view or value exists. The helpers
 * chain in that order: current finds a tab's showing screen, readerPager waits for its pager to
 * hold a set number of pages, page waits for one page's view, and loadedUrl reads what a web view
 * on that page loaded. Saved stories are put in through StoryManager's static methods before the
 * activity is built.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.ui.adapter.ArticleContentPagerAdapter;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;


/** The story reader, opened as the app opens it, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentReaderTest extends AgainstContentServer {
    /**
     * Each tab lives in a NavHostFragment tagged "tab:" plus the tab name, and the primary
     * navigation fragment of that host is the screen the tab shows. A tag with no host throws a
     * NullPointerException.
     */
    private static Fragment current(TabContainerActivity activity, String tab) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:" + tab);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The reader on the tab, once its pager has the expected number of pages. */
    private static ViewPager2 readerPager(TabContainerActivity activity, String tab, int pages) throws InterruptedException {
        // Gives null, meaning not ready yet, until the tab shows a ContentGroupFragment with a
        // view whose pager adapter holds exactly the expected number of pages. A reader still
        // loading, or built with another count, is never returned.
        return await(() -> {
            Fragment f = current(activity, tab);
            if (!(f instanceof ContentGroupFragment) || f.getView() == null) return null;
            ViewPager2 pager = f.requireView().findViewById(R.id.viewpager);
            return pager.getAdapter() != null && pager.getAdapter().getItemCount() == pages ? pager : null;
        });
    }

    /**
     * The adapter may not have made the fragment for this position yet, or the fragment may have
     * no view yet. Both cases give null until the page exists.
     */
    private static View page(ViewPager2 pager, int position) throws InterruptedException {
        return await(() -> {
            ContentFragment page = ((ArticleContentPagerAdapter) pager.getAdapter()).getFragment(position);
            return page != null ? page.getView() : null;
        });
    }

    /**
     * Robolectric's shadow records the last url handed to the web view. The id picks the left web
     * view (content_webview) or the right one (content_webview_right) of a spread.
     */
    private static String loadedUrl(View page, int webViewId) {
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * Fakes the request a user's tap makes: main frame, with a gesture, not a redirect, a GET with
     * no headers. Tests hand it straight to the web view client under test.
     */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Tapping a story in the news timeline opens the reader on that story, paged within its feed. */
    @Test
    public void storyTappedInTheTimelineOpensInTheReader() throws Exception {
        // setup() takes the activity through create, start and resume, so its tabs and their nav
        // hosts exist before anything is looked up.
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // The timeline is a child fragment of the news tab's current screen. The loop takes the
        // first TimelineFragment that already has a view.
        TimelineFragment news = await(() -> {
            Fragment group = current(activity, "news");
            if (group == null || group.getView() == null) return null;
            for (Fragment f : group.getChildFragmentManager().getFragments()) {
                if (f instanceof TimelineFragment && f.getView() != null) return (TimelineFragment) f;
            }
            return null;
        });
        WebView timeline = news.requireView().findViewById(R.id.webview);
        // The bridge is the object registered on the timeline web view under that name. Reading
        // timelineData from it gives the stories the page is served.
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(timeline).getJavascriptInterface("pugpigBridgeService");
        // Index 1 is the second story. After the tap, the reader should therefore open on page 1
        // of the news feed's three pages.
        JSONObject second = await(() -> JSONUtils.parse(bridge.timelineData()).optJSONArray("stories").optJSONObject(1));
        String url = second.getString("absolute_url");

        // True from shouldOverrideUrlLoading means the app handles the link itself rather than
        // letting the web view navigate.
        assertTrue(shadowOf(timeline).getWebViewClient().shouldOverrideUrlLoading(timeline, tap(url)));

        ViewPager2 pager = readerPager(activity, "news", 3);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(url, loadedUrl(page(pager, 1), R.id.content_webview));
    }

    /** A story opened from its bare url (as the deep-link router opens it) finds its feed, and the reader pages it there. */
    @Test
    public void storyOpenedByUrlIsPagedWithinItsFeed() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        String url = "https://localhost/feeds/news/stories/c.html";

        // Only the url is given, with no feed, so the reader has to find the feed that holds the
        // story. c.html is expected at index 2 of the news feed's three pages.
        activity.navigate(NavGraphDirections.actionGlobalContentGroup().setUrl(url).setSourceScreen("/Deeplink"));

        ViewPager2 pager = readerPager(activity, "news", 3);
        // The lambda gives null until the pager's current item reaches 2, so the item is waited
        // for rather than read once. intValue unboxes the result.
        assertEquals(2, await(() -> pager.getCurrentItem() == 2 ? 2 : null).intValue());
        assertEquals(url, loadedUrl(page(pager, 2), R.id.content_webview));
    }

    /** The reader's pages of the live domain come through the app's downloader (and its cache), from the content server. */
    @Test
    public void readerPagesComeThroughTheAppsDownloader() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        String url = "https://localhost/feeds/news/stories/a.html";
        activity.navigate(NavGraphDirections.actionGlobalContentGroup().setUrl(url).setSourceScreen("/Deeplink"));
        // The first page's web view is the one whose client serves the request.
        WebView page = page(readerPager(activity, "news", 3), 0).findViewById(R.id.content_webview);

        // a web view asks off the main thread
        WebResourceResponse response = CompletableFuture.supplyAsync(() -> shadowOf(page).getWebViewClient().shouldInterceptRequest(page, tap(url))).get();
        // A 200 response with an HTML mime type shows the client answered with content itself. A
        // null response would leave the web view to fetch the page on its own.
        assertEquals(200, response.getStatusCode());
        assertTrue(response.getMimeType().startsWith("text/html"));
    }

    /** Saving the open story says so in a toast. */
    @Test
    public void savingAStoryShowsAToast() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        activity.navigate(NavGraphDirections.actionGlobalContentGroup().setUrl("https://localhost/feeds/news/stories/a.html").setSourceScreen("/Deeplink"));
        // Waiting for the pager makes sure the reader is up before its toolbar is read. The save
        // item is then awaited on its own, since the menu may be filled in later.
        readerPager(activity, "news", 3);
        Toolbar toolbar = current(activity, "news").requireView().findViewById(R.id.toolbar);
        await(() -> toolbar.getMenu().findItem(R.id.menu_save));

        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        // The message shows as a Material snackbar and is found by the snackbar's text view id.
        TextView toast = await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text));
        assertEquals("Story saved", toast.getText().toString());
    }

    /** The saved timeline opened by its feed id, with nothing saved, says there are no pages. */
    @Test
    public void savedTimelineWithNothingSavedSaysSo() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();

        // The saved feed id opens the saved stories. With none saved, the reader shows its error
        // message instead of a pager.
        ContentGroupFragment.start(activity, "/saved", StoryManager.getSavedFeedId(), null, null, false);

        TextView message = await(() -> {
            Fragment f = current(activity, "news");
            return f instanceof ContentGroupFragment && f.getView() != null ? (TextView) f.requireView().findViewById(R.id.loading_error_message) : null;
        });
        assertEquals("There are no pages to show", message.getText().toString());
    }

    /**
     * Builds an edition page story with both an HTML url and a pdf_url, plus the given
     * spread_affinity.
     */
    private static JSONObject pdfPage(String id, String affinity) {
        JSONObject json = JSONUtils.parse("{\"id\":\"" + id + "\",\"type\":\"article\",\"title\":\"" + id + "\"}");
        JSONUtils.put(json, "url", "https://localhost/editions/edition-1/stories/" + id + ".html");
        JSONUtils.put(json, "pdf_url", "https://localhost/editions/edition-1/pdf/" + id + ".pdf");
        JSONUtils.put(json, "spread_affinity", affinity);
        return json;
    }

    /**
     * In landscape, PDF pages pair into spreads by their affinity: a right-hand cover stands alone,
     * the next two pages share a page, and a story without a PDF keeps its own.
     */
    @Test
    @Config(qualifiers = "land")
    public void pdfPagesPairIntoSpreadsInLandscape() throws Exception {
        JSONObject cover = pdfPage("cover", "right");
        JSONObject left = pdfPage("p2", "auto");
        JSONObject right = pdfPage("p3", "auto");
        JSONObject article = JSONUtils.parse("{\"id\":\"a\",\"type\":\"article\",\"url\":\"https://localhost/feeds/news/stories/a.html\"}");
        // saved stories are listed newest first
        for (JSONObject story : new JSONObject[]{article, right, left, cover}) {
            // Adding them in reverse means that, newest first, the saved list reads cover, p2, p3,
            // a.
            StoryManager.addToSaved(new Story(story), 0);
        }
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();

        // The right-hand page's JSON is the story to open. It shares a spread with p2, so the
        // reader should open on page 1.
        ContentGroupFragment.start(activity, "/saved", StoryManager.getSavedFeedId(), null, right.toString(), false);

        // Four stories make three pages: the cover alone, p2 paired with p3, and the article.
        ViewPager2 pager = readerPager(activity, "news", 3);
        assertEquals(1, pager.getCurrentItem());
        View spread = page(pager, 1);
        assertEquals(left.getString("url"), loadedUrl(spread, R.id.content_webview));
        assertEquals(right.getString("url"), loadedUrl(spread, R.id.content_webview_right));
        pager.setCurrentItem(0, false);
        View coverPage = page(pager, 0);
        // The cover's affinity is right, so its left web view stays invisible and the cover loads
        // into the right one.
        assertEquals(View.INVISIBLE, coverPage.findViewById(R.id.content_webview).getVisibility());
        assertEquals(cover.getString("url"), loadedUrl(coverPage, R.id.content_webview_right));
    }

    /** A locked (protected) story shows the paywall over the reader; its sign-in button opens the sign-in form. */
    @Test
    public void lockedStoryShowsThePaywall() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // The nav controller is taken before navigating so that the paywall and sign-in
        // destinations can be checked on it afterwards.
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:news")).getNavController();

        // e.html of the sport feed is expected to be locked, which should send the news tab to the
        // paywall dialog.
        activity.navigate(NavGraphDirections.actionGlobalContentGroup().setUrl("https://localhost/feeds/sport/stories/e.html").setSourceScreen("/Deeplink"));

        await(() -> nav.getCurrentDestination().getId() == R.id.paywall_dialog ? true : null);
        // The dialog is a child of the news tab's host and is found by its type.
        Fragment paywall = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:news")).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaywallDialogFragment).findFirst().get();
        paywall.requireView().findViewById(R.id.paywall_sign_in).performClick();
        // Idling the main looper runs pending main-thread work, such as the navigation the click
        // starts, before the destination is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.login_fragment, nav.getCurrentDestination().getId());
    }
}
