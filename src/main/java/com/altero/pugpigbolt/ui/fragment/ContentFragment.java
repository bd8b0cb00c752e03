package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.webview.BoltWebView;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;

/**
 * One page of the reader (ContentGroupFragment): a story in the app's web view, or the two pages
 * of a spread side by side. A page opened from a bare url (a deep link) looks its story and feed
 * up, and hands them to the reader so it can page through that feed.
 */
public class ContentFragment extends Fragment {
    private static final String ARG_SOURCE_SCREEN = "source_screen";
    private static final String ARG_FEED_ID = "feed_id";
    private static final String ARG_STORY = "story";
    private static final String ARG_RIGHT_STORY = "right_story";
    private static final String ARG_SPREAD = "spread";
    private static final String ARG_URL = "url";

    private BoltWebView leftWebView;
    private BoltWebView rightWebView;
    private Story leftStory;
    private Story rightStory;

    /**
     * A page for a story (right is null), a spread (either side may be null for a lone page), or,
     * with no stories, the url.
     */
    public static ContentFragment create(String sourceScreen, String feedId, Story left, Story right, boolean spread, String url) {
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE_SCREEN, sourceScreen);
        args.putString(ARG_FEED_ID, feedId);
        // A story travels as its toString form and is rebuilt with new Story(String) in
        // onCreateView, so the two must round-trip.
        args.putString(ARG_STORY, left != null ? left.toString() : null);
        args.putString(ARG_RIGHT_STORY, right != null ? right.toString() : null);
        args.putBoolean(ARG_SPREAD, spread);
        args.putString(ARG_URL, url);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private ContentGroupFragment getContentGroup() {
        // This is null when the page is hosted outside the reader. Every caller then skips the
        // reader calls.
        return getParentFragment() instanceof ContentGroupFragment ? (ContentGroupFragment) getParentFragment() : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_content, container, false);
        leftWebView = root.findViewById(R.id.content_webview);
        rightWebView = root.findViewById(R.id.content_webview_right);

        Bundle args = requireArguments();
        leftStory = args.getString(ARG_STORY) != null ? new Story(args.getString(ARG_STORY)) : null;
        rightStory = args.getString(ARG_RIGHT_STORY) != null ? new Story(args.getString(ARG_RIGHT_STORY)) : null;
        // With no story, the url loads at once and the lookup runs alongside it. The story and
        // feed reach the reader later, if they are found at all.
        if (leftStory == null && rightStory == null) {
            String url = args.getString(ARG_URL);
            load(leftWebView, url);
            lookUpStory(url);
        } else {
            showPage(leftWebView, leftStory);
            // Only a spread shows the right web view. Otherwise it stays as the layout has it, and
            // rightStory is not loaded.
            if (args.getBoolean(ARG_SPREAD)) {
                rightWebView.setVisibility(View.VISIBLE);
                showPage(rightWebView, rightStory);
            }
        }
        return root;
    }

    /** A spread keeps the half of a missing page empty, so a lone page stays on its side. */
    private void showPage(BoltWebView webView, Story story) {
        if (story == null) {
            // INVISIBLE rather than GONE keeps the missing page's half of the spread.
            webView.setVisibility(View.INVISIBLE);
        } else {
            load(webView, story.getAbsoluteUrl());
        }
    }

    private void load(BoltWebView webView, String url) {
        // The bridge is enabled only for bridge-safe urls.
        WebViewHelper.configureWebView(this, webView, "content", WebViewHelper.isBridgeSafeUrl(url), false);
        webView.setWebViewClient(new WebViewHelperClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Figures open the image gallery through the bridge, which only bridge-safe pages have.
                if (WebViewHelper.isBridgeSafeUrl(url)) {
                    ImageGalleryFragment.enableImageViewingForWebView(view);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A link to another story of the feed pages the reader there; any other link is
                // opened as the app opens links.
                ContentGroupFragment contentGroup = getContentGroup();
                // Only main-frame navigations can page the reader; frame loads inside the page go
                // to the standard handling.
                if (request.isForMainFrame() && contentGroup != null && contentGroup.navigateToUrl(request.getUrl().toString())) {
                    return true;
                }
                App.DeepLinkSource source = new App.DeepLinkSource("Content");
                // The source names the story of the web view the link was tapped in. Left is used
                // for a single page and for a looked-up url.
                source.story = view == rightWebView ? rightStory : leftStory;
                return standardShouldOverrideUrlLoading(getActivity(), view, request, source);
            }
        });
        // Scrolling down the page makes room for it, scrolling up brings the toolbar back.
        webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            ContentGroupFragment contentGroup = getContentGroup();
            // Horizontal-only scrolls leave scrollY unchanged and are ignored. Moving from 300 to
            // 250 shows the toolbar; from 250 to 300 hides it, unless scrollY is 0.
            if (contentGroup != null && scrollY != oldScrollY) {
                contentGroup.showToolbar(scrollY < oldScrollY || scrollY == 0);
                contentGroup.hidePDFThumbnail(scrollY > oldScrollY, true);
            }
        });
        // The app's config query parameters are added to every url before loading.
        webView.loadBoltUrl(WebViewHelper.injectConfigQueryParamsForUrl(url));
    }

    /** The story shown in webView, one of this page's web views. */
    public Story storyFor(WebView webView) {
        return webView == rightWebView ? rightStory : leftStory;
    }

    private void lookUpStory(String url) {
        // The lookup's callback is moved to the main thread before any fields are touched. getView
        // guards against a page already torn down.
        StoriesFeed.lookUp(url, (story, response) -> App.runOnMainThread(() -> {
            ContentGroupFragment contentGroup = getContentGroup();
            if (story != null && contentGroup != null && getView() != null) {
                // The url was loaded into the left web view, so the found story becomes the left
                // one.
                leftStory = story;
                contentGroup.setStoryContext(story, response);
            }
        }));
    }

    /**
     * A page coming on screen records a screen view for each of its stories; pages off screen are
     * paused, so their media and scripts stop until they are shown again.
     */
    public void onVisibilityChanged(boolean visible) {
        // Before onCreateView and after onDestroyView the web views are null.
        if (getView() == null) {
            return;
        }
        // Both web views are resumed or paused, including a right one that is hidden or empty.
        for (BoltWebView webView : new BoltWebView[]{leftWebView, rightWebView}) {
            if (visible) {
                webView.onResume();
            } else {
                webView.onPause();
            }
        }
        if (visible) {
            // One screen view is recorded per non-null story, so a two-page spread records two.
            for (Story story : new Story[]{leftStory, rightStory}) {
                if (story != null) {
                    App.getAnalytics().setScreen(requireArguments().getString(ARG_SOURCE_SCREEN), null, requireArguments().getString(ARG_FEED_ID), story, null, null);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web views are released here, and the fields are cleared so onVisibilityChanged
        // returns early afterwards.
        leftWebView.destroy();
        rightWebView.destroy();
        leftWebView = null;
        rightWebView = null;
    }
}
