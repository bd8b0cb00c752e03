/*
 * Tests the image gallery in Robolectric. A story is opened in the news tab and found through the
 * nested fragment managers. Its page-finished callback is fired by hand so the figure script is
 * evaluated, and the bridge object that script calls is then invoked directly with a JSON image
 * list. The gallery, its pager and the pager's page are each polled for, because the fragments
 * attach over later looper turns. A second test navigates straight to the gallery with an empty
 * list and expects the news tab to fall back to its timeline root.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



/** The image gallery, opened by a story page's figure script through the web bridge. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest extends AgainstContentServer {
    /**
     * Tab hosts are found by the tag "tab:" plus the tab name; every lookup in this class starts
     * from the news host.
     */
    private static NavHostFragment newsHost(TabContainerActivity activity) {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:news");
    }

    /**
     * Returns the first gallery in the news host that has a view, or null, so it can serve as a
     * wait condition; a fragment without a view is not usable yet.
     */
    private static ImageGalleryFragment gallery(TabContainerActivity activity) {
        for (Fragment f : newsHost(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof ImageGalleryFragment && f.getView() != null) return (ImageGalleryFragment) f;
        }
        return null;
    }

    /**
     * A story page gets the figure script once loaded; the images it sends open the gallery at
     * the tapped one, whose page shows the image, its caption and copyright.
     */
    @Test
    public void figureTappedInAStoryOpensTheGalleryAtThatImage() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        String url = "https://localhost/feeds/news/stories/c.html";
        activity.navigate(NavGraphDirections.actionGlobalContentGroup().setUrl(url).setSourceScreen("/Deeplink"));
        // Walks from the host to the content group, its primary navigation fragment, and then to
        // its first ContentFragment with a view. Each step not yet reached yields null so the wait
        // goes on.
        WebView story = await(() -> {
            Fragment f = newsHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
            if (!(f instanceof ContentGroupFragment) || f.getView() == null) return null;
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof ContentFragment && page.getView() != null) return page.requireView().findViewById(R.id.content_webview);
            }
            return null;
        });
        // Robolectric does not load pages, so the client's onPageFinished is called directly; that
        // is where the figure script gets evaluated into the story.
        shadowOf(story).getWebViewClient().onPageFinished(story, url);
        assertTrue(shadowOf(story).getLastEvaluatedJavascript().contains("pugpigBridgeService.openImageGallery(figInfo)"));

        // Later calls go straight to the Java object registered under the script's interface name,
        // as the page's script would make them.
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(story).getJavascriptInterface("pugpigBridgeService");
        bridge.openImageGallery("{ \"images\" : [ "
                + "{ \"imageId\" : \"f1\", \"src\" : \"https://localhost/editions/edition-1/assets/cover.png\", \"caption\" : \"First\", \"copyright\" : \"\"}, "
                + "{ \"imageId\" : \"f2\", \"src\" : \"https://localhost/editions/edition-2/assets/cover.png\", \"caption\" : \"Second\", \"copyright\" : \"Agency\"} ],"
                + "\"initialImage\" : 1 }");

        ImageGalleryFragment gallery = await(() -> gallery(activity));
        assertEquals(R.id.image_gallery_fragment, newsHost(activity).getNavController().getCurrentDestination().getId());
        ViewPager2 pager = gallery.requireView().findViewById(R.id.imagepager);
        assertEquals(2, pager.getAdapter().getItemCount());
        // Position 1 is the index given as initialImage.
        assertEquals(1, pager.getCurrentItem());
        // Pager pages are child fragments of the gallery. The one showing the chosen image is
        // matched by its caption text, not by its place in the fragment list.
        View page = await(() -> {
            for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
                if (f instanceof GalleryImageFragment && f.getView() != null
                        && "Second".contentEquals(f.requireView().<TextView>findViewById(R.id.gallery_image_caption).getText())) return f.getView();
            }
            return null;
        });
        assertEquals("Agency", page.<TextView>findViewById(R.id.gallery_image_copyright).getText().toString());
        // The drawable is set only after the image loads, so it is polled rather than read once.
        assertNotNull(await(() -> page.<ImageView>findViewById(R.id.gallery_image).getDrawable()));
    }

    /** Opened with no images, the gallery closes at once. */
    @Test
    public void galleryWithoutImagesCloses() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // Navigating with an empty images array skips the story and the bridge; idling lets the
        // gallery see there is nothing to show and pop itself.
        activity.navigate(NavGraphDirections.actionGlobalImageGalleryFragment().setImageJson("{\"images\": []}"));
        shadowOf(Looper.getMainLooper()).idle();
        // After that pop, the news host is back on its timeline start destination.
        assertEquals(R.id.timeline_group_fragment, newsHost(activity).getNavController().getCurrentDestination().getId());
    }
}
