/*
 * Hosts a paged story reader for one feed: a ViewPager2 of stories under a collapsing toolbar,
 * with navigator, save and share menu items, a floating alternate-navigation button and an
 * optional scrubber dialog. Arguments and saved state give a story as JSON, a URL or a feed id,
 * and onCreateView picks one of them to show first. A feed is fetched in the background, then
 * loadFeed keeps the articles in the current story's partition and fills or refreshes the pager
 * adapter. Every change of focus goes through setStory, which restyles the header, rebuilds the
 * menu, swaps the alternate thumbnail, records the carousel position and opens the paywall for
 * locked stories. binding is null outside the view lifecycle, so view-touching paths and async
 * callbacks check it first.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.databinding.FragmentContentGroupBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.adapter.ArticleContentPagerAdapter;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.views.ViewPager2SwipeCallback;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kotlin.Unit;

/**
 * Listens to app bar offsets so callers can read the collapse position, and to scrubber events so
 * picks in the scrubber dialog move the pager.
 */
public class ContentGroupFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, ScrubberFragment.EventListener {
    /**
     * Null before onCreateView and after onDestroyView; most methods return early when it is null,
     * because feed, image and auth callbacks can arrive after the view is gone.
     */
    private FragmentContentGroupBinding binding = null;
    private ShareStory shareHelper = new ShareStory();

    /**
     * Story that currently has focus. setStory replaces it and skips a story with the same id as
     * the current one; onDestroyView clears it.
     */
    private Story story = null;
    /**
     * Feed metadata from the arguments or a catalog lookup. presentFeedWithStory fetches it again
     * when its identifier differs from feedId, and updateMenuItems adds the navigator item only
     * when it allows that.
     */
    public FeedReference feedReference = null;
    /**
     * Starts as EMPTY rather than null, so lookups such as storyFromUrl can call isSuccessful
     * before any fetch has finished.
     */
    private StoriesFeed.Response storiesFeedResponse = StoriesFeed.Response.EMPTY;
    /**
     * Feed articles in the pager, in feed order, limited to one partition (except on the saved
     * timeline) and to stories visible for the current auth state.
     */
    private List<Story> pagedStories = null;
    /**
     * Copied from the adapter's hasSpreads each time an adapter is created or refilled; when true,
     * a configuration change rebuilds the pager.
     */
    private boolean pagesContainSpreads = false;

    /**
     * Serialised form of the focused story. setStory keeps it in step and onDestroyView leaves it,
     * so a recreated view reopens the last story read.
     */
    private String json = null;
    private String sourceScreen = null;
    /**
     * When true, each focus change saves the story's URL and partition to the edition library as
     * the user's position.
     */
    private boolean retainCarouselState = false;
    private String url = null;
    private String feedId = null;
    /**
     * Wall-clock milliseconds at the last onResume; onPause adds the time since then to
     * ReviewManager.
     */
    private long resumeTimestamp = 0L;
    private AppBroadcastReceiver timelineSetReceiver;
    private int appBarVerticalOffset;
    private LoadingErrorViewHelper errorViewHelper;

    /**
     * Keeps at most 10 loaded alternate thumbnails, keyed by thumbnail URL, so paging back and
     * forth does not reload them.
     */
    private final LruCache<String, Drawable> cachedAltThumbnailDrawables = new LruCache<String, Drawable>(10);

    /**
     * Last expanded state asked of the app bar; showToolbar only calls setExpanded when the
     * request differs from it.
     */
    private boolean targetToolbarVisibility = true;
    /**
     * Makes edge-to-edge padding go onto the toolbar once per view; onCreateView resets it for
     * each new toolbar.
     */
    private boolean toolbarPaddingApplied = false;

    /**
     * activePartition is the focused story's partition (null on the saved timeline). topPartition
     * takes the first non-null activePartition and then stays, so onBackPressed can tell when the
     * reader has moved to another partition.
     */
    String activePartition = null;
    String topPartition = null;

    private static final String SCRUBBER_TAG = "com.altero.pugpigbolt.ui.fragment.ContentGroupFragment.SCRUBBER_TAG";

    /**
     * Does nothing unless the activity is a TabContainerActivity. The feed reference travels as
     * its bundle string and no URL is set, so this entry point never takes the presentUrl path.
     */
    public static void start(Activity sourceActivity, String sourceScreen, String feedId, FeedReference feedReference, String json, boolean retainCarouselState) {
        if (sourceActivity instanceof TabContainerActivity) {
            ((TabContainerActivity)sourceActivity).navigate(NavGraphDirections.actionGlobalContentGroup()
                    .setSourceScreen(sourceScreen)
                    .setFeedId(feedId)
                    .setFeedReference(feedReference != null ? feedReference.toBundleString() : null)
                    .setJson(json)
                    .setRetainCarouselState(retainCarouselState));
        }
    }
    
    /**
     * Each field is taken from the arguments only while it is still null, and retainCarouselState
     * is always reread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle fragmentArguments;
        if (getArguments() != null) {
            fragmentArguments = getArguments();
        } else {
            fragmentArguments = new Bundle();
        }
        // putAll runs after the arguments are copied, so saved-state keys win; saved state holds
        // the same keys as the arguments, so on restore the last viewed story's JSON replaces the
        // one first navigated to.
        if (savedInstanceState != null) {
            fragmentArguments.putAll(savedInstanceState);
        }
        ContentGroupFragmentArgs args = ContentGroupFragmentArgs.fromBundle(fragmentArguments);
        if (json == null) {
            json = args.getJson();
        }
        if (sourceScreen == null) {
            sourceScreen = args.getSourceScreen();
        }
        if (url == null) {
            url = args.getUrl();
        }
        if (feedId == null) {
            feedId = args.getFeedId();
        }
        if (feedReference == null) {
            feedReference = FeedReference.feedFromBundleString(args.getFeedReference());
        }
        retainCarouselState = args.getRetainCarouselState();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentContentGroupBinding.inflate(inflater, container, false);
        binding.setTheme(App.getTheme());

        // A new toolbar needs its edge-to-edge padding again, which updateHeaderStyle applies
        // once.
        toolbarPaddingApplied = false;

        // Made before the content is presented: the saved feed loads at once and may show an error.
        errorViewHelper = new LoadingErrorViewHelper(binding.contentError, "", StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry));
        // Retry loads the feed again by id and hides the error panel.
        errorViewHelper.retryButton.setOnClickListener((v) -> {
            presentFeed(feedId);
            errorViewHelper.hide();
        });

        // Order of precedence: a story JSON, then a URL, then a feed id; with none of them the
        // fragment pops itself. With JSON but no feed id, the id comes from the story, e.g. a
        // restored story carries its own feed.
        if (json != null) {
            Story story = new Story(json);
            if (feedId == null) {
                feedId = story.getFeedId();
            }
            // Shows the story at once as a single page, then loads the whole feed around it.
            presentFeedWithStory(feedId, story);
        } else if (!TextUtils.isEmpty(url)) {
            presentUrl(url);
        } else if (feedId != null) {
            presentFeed(feedId);
        } else {
            App.getLog().d("Loaded story with no target");
            NavController navController = FragmentKt.findNavController(ContentGroupFragment.this);
            navController.popBackStack();
        }

        updateHeaderStyle();
        ThemeUtils.themeStatusBar(requireActivity().getWindow(), App.getTheme().getContent_toolbar_backgroundColour());

        // The toolbar's up button goes through onBackPressed too, so it follows the same
        // partition-return rule as the system back button.
        MaterialToolbarExtKt.setUpWithNavController(binding.toolbar, FragmentKt.findNavController(this), (view) -> onBackPressed());

        binding.appbarLayout.addOnOffsetChangedListener(this);

        // back button color
        binding.toolbar.setNavigationIcon(BoltTheme.getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getContent_toolbar_tintColour()));

        // Page changes drive setStory, swipe analytics and page visibility.
        binding.viewpager.registerOnPageChangeCallback(swipeListener);

        updateToolbarTitleLogo();

        // Reapplies the toolbar logo when the timeline set changes; binding is checked because the
        // broadcast can arrive after the view is gone. onDestroyView unregisters it.
        timelineSetReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TimelineSetChanged, (intent) -> {
            if (binding != null) {
                updateToolbarTitleLogo();
            }
        });

        // Alternate navigation button
        binding.alternateButton.setContentDescription(StringUtils.getLocalisableString(R.string.alternate_navigation_button_title));
        // Button height is a quarter of the smaller screen side in dp, capped at 150, and width is
        // three quarters of that. Example: 411×891 dp gives 411/4 = 102 tall and (int)(102×0.75) =
        // 76 wide; 800×1280 gives 200, capped to 150, and 112 wide.
        Configuration configuration = getResources().getConfiguration();
        int buttonDimension = Math.min(configuration.screenWidthDp, configuration.screenHeightDp) / 4;
        if (buttonDimension > 150) {
            buttonDimension = 150;
        }
        int buttonWidth = (int)(buttonDimension * 0.75f);
        ViewGroup.LayoutParams params = binding.alternateButton.getLayoutParams();
        params.width = Display.dpToPixels(buttonWidth);
        params.height = Display.dpToPixels(buttonDimension);
        binding.alternateButton.setLayoutParams(params);
        binding.alternateButton.invalidate();
        // Analytics are recorded on every tap with a story, even when the story has no alternate
        // URL. A matching story in the loaded feed is opened in this pager; any other URL is
        // handed to the deep-link handler.
        binding.alternateButton.setOnClickListener(v -> {
            if (story == null) {
                return;
            }
            App.getAnalytics().trackAlternateButtonTapped(story);
            
            final String alternateUrl = story.getAlternateUrl();
            if (TextUtils.isEmpty(alternateUrl)) {
                return;
            }
            Optional<Story> alternateStory = storyFromUrl(alternateUrl);
            if (alternateStory.isPresent()) {
                onStorySelected(alternateStory.get());
            } else {
                App.handleDeepLink(getContext(), Uri.parse(alternateUrl));
            }
        });

        // Registered under this fragment's hashCode, the key onDestroyView uses to remove it. On
        // an auth change the menu is rebuilt, since lock state sets which items are enabled, and
        // the current story is reselected with a forced reload so the pages are filtered again by
        // authorisation.
        App.getAuth().addOnAuthChanged(hashCode(), (authState) -> {
            updateMenuItems();

            App.runDelayedOnMainThread(() -> onStorySelected(story, true), 0);
        });

        // Bound to the view's lifecycle owner, so the callback goes away with the view and never
        // calls into a destroyed binding.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        });

        // The child fragment manager can restore a scrubber dialog when the fragment is recreated;
        // this connects the restored dialog to the new fragment as its listener.
        Fragment existingScrubberFragment = getChildFragmentManager().findFragmentByTag(SCRUBBER_TAG);
        if (existingScrubberFragment instanceof ScrubberFragment) {
            ((ScrubberFragment)existingScrubberFragment).setEventListener(this);
        }

        // Keeps the app bar drawn above the pager so pages scroll under it.
        binding.appbarLayout.getParent().bringChildToFront(binding.appbarLayout);

        // Support edge to edge
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            // System bars and the display cutout are combined so the button and shim also clear a
            // notch.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            // Inset the alternate button if necessary
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) binding.alternateButton.getLayoutParams();
            // The button keeps a 32 dp margin from the right and bottom, plus whatever the system
            // bars or cutout take there.
            final int buttonMargin = Display.dpToPixels(32);
            mlp.rightMargin = insets.right + buttonMargin;
            mlp.bottomMargin = insets.bottom + buttonMargin;
            binding.alternateButton.setLayoutParams(mlp);

            // Add height to the toolbar status shim as necessary
            ViewGroup.LayoutParams lp = binding.toolbarStatusShim.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The shim is as tall as the top inset, so the toolbar sits below the status bar while
            // the shim's colour fills the space behind it.
            lp.height = insets.top;
            binding.toolbarStatusShim.setLayoutParams(lp);

            // Insets are passed on unconsumed, so child views still get them.
            return windowInsets;
        });

        return binding.getRoot();
    }

    /**
     * A logo is set only when the theme has a toolbar image, the title is empty and the theme's
     * title mode is image; a titled story keeps its text.
     */
    private void updateToolbarTitleLogo() {
        if (binding != null) {
            Drawable logo = App.getTheme().getToolbarImage();
            if (logo != null && TextUtils.isEmpty(binding.toolbar.getTitle()) && App.getTheme().content_toolbar_logo_enabled == BoltTheme.ToolbarTitleMode.image) {
                MaterialToolbarExtKt.setLogoForToolbarCustomView(binding.toolbar, binding.toolbarCustomView, logo);
            }
        }
    }

    /**
     * Has no effect unless the theme sets content_pdf_thumbnail_minimises. The animated path fades
     * over 500 ms, disabling the button only once fade-out ends and enabling it as soon as fade-in
     * starts; the other path sets both at once.
     */
    public void hidePDFThumbnail(boolean hide, boolean animate) {
        if (!App.getTheme().content_pdf_thumbnail_minimises) {
            return;
        }

        if (binding == null) {
            return;
        }

        if (animate) {
            binding.alternateButton.animate().alpha(hide ? 0.0f : 1.0f).setDuration(500).setListener(new AnimatorListener() {
                @Override
                public void onAnimationFinish() {
                    if (binding == null) {
                        return;
                    }
                    if (hide) {
                        binding.alternateButton.setEnabled(false);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (binding == null) {
                        return;
                    }
                    if (!hide) {
                        binding.alternateButton.setEnabled(true);
                    }
                }
            });
        } else {
            binding.alternateButton.setEnabled(!hide);
            binding.alternateButton.setAlpha(hide ? 0.0f : 1.0f);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Stored for getAppBarVerticalOffset; values are 0 when the bar is fully expanded and
        // negative as it collapses.
        this.appBarVerticalOffset = verticalOffset;
    }

    /**
     * When the focused story is outside the first partition seen, back first returns to a story in
     * the feed: the one at the current story's alternate URL, else one whose alternate URL is the
     * current story's URL. Only when neither exists does it pop the fragment.
     */
    private void onBackPressed() {
        // Handle transition back to the first partition
        if (story != null && topPartition != null && !topPartition.equals(activePartition)) {
            Optional<Story> returnStory = storyFromUrl(story.getAlternateUrl());
            if (!returnStory.isPresent()) {
                returnStory = storyFromAlternateUrl(story.getAbsoluteUrl());
            }
            if (returnStory.isPresent()) {
                onStorySelected(returnStory.get());
                return;
            }
        }

        NavController navController = FragmentKt.findNavController(ContentGroupFragment.this);
        navController.popBackStack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screenshot callback is paired with onStop, so it is only registered while the
        // fragment is visible.
        registerScreenshotObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterScreenshotObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wall-clock time is taken so onPause can measure how long the reader stayed in front.
        resumeTimestamp = new Date().getTime();

        scheduleTipsIfRequired();
    }

    @Override
    public void onPause() {
        // The check skips measuring when onResume has never set a timestamp.
        if (resumeTimestamp > 0) {
            long duration = new Date().getTime() - resumeTimestamp;
            ReviewManager.addTimeInteracted(duration);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // json is left as it is, so when this view is recreated onCreateView reopens the last
        // story read.
        story = null;

        // Feed references for ids starting with "my." survive the view; any other reference is
        // cleared and looked up again the next time the feed is presented.
        if (feedId == null || !feedId.startsWith("my.")) {
            feedReference = null;
        }

        // Uses the same hashCode key as the addOnAuthChanged call in onCreateView.
        App.getAuth().removeOnAuthChanged(this.hashCode());

        if (timelineSetReceiver != null) {
            timelineSetReceiver.unregister();
            timelineSetReceiver = null;
        }

        // Listeners are removed before binding is cleared, because the swipe callback reads
        // binding without a null check.
        if (binding != null) {
            binding.viewpager.unregisterOnPageChangeCallback(swipeListener);
            binding.appbarLayout.removeOnOffsetChangedListener(this);
            binding = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current values under the argument keys, which onCreate merges over the
        // original arguments when restoring.
        final ContentGroupFragmentArgs args = new ContentGroupFragmentArgs.Builder()
                .setJson(json)
                .setSourceScreen(sourceScreen)
                .setRetainCarouselState(retainCarouselState)
                .setUrl(url)
                .setFeedId(feedId)
                .setFeedReference(feedReference != null ? feedReference.toBundleString() : null)
                .build();
        outState.putAll(args.toBundle());

        // Asks the bound adapter, if any, to suppress its saved state before the fragment's own
        // state is written.
        ArticleContentPagerAdapter boundAdapter = getBoundAdapter();
        if (boundAdapter != null) {
            boundAdapter.suppressSavedState();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only when the adapter reported spreads: the forced reload builds a new adapter around
        // the current story for the new configuration.
        if (pagesContainSpreads) {
            onStorySelected(story, true);
        }
    }

    @Override
    public void onScrubberItemSelected(Story story, int index) {
        // A null pick from the scrubber is ignored and not tracked.
        if (story != null) {
            onStorySelected(story);

            App.getAnalytics().trackScrubberItemSelected(story, index);
        }
    }

    @Override
    public void onScrubberOpen() {
        App.getAnalytics().trackScrubberOpen(feedId);
    }

    @Override
    public void onScrubberClose() {
        App.getAnalytics().trackScrubberClose(feedId);
    }

    /**
     * Shared by all page-change events; the focus callback and the swipe analytics use the
     * adapter's best story for a pager index, which can be one of two stories in a spread.
     */
    private final ViewPager2SwipeCallback swipeListener = new ViewPager2SwipeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            ArticleContentPagerAdapter boundAdapter = (ArticleContentPagerAdapter)binding.viewpager.getAdapter();
            if (boundAdapter != null) {
                // The new page's story becomes current, and the alternate thumbnail is shown again
                // at once, without animation.
                Story bestStory = boundAdapter.getBestStoryForIndex(position);
                if (bestStory != null) {
                    setStory(bestStory);

                    hidePDFThumbnail(false, false);
                }
            }
        }

        @Override
        public void onPageSwipeLeft(int from, int to) {
            ArticleContentPagerAdapter boundAdapter = (ArticleContentPagerAdapter)binding.viewpager.getAdapter();
            if (boundAdapter != null) {
                Story story = boundAdapter.getBestStoryForIndex(to);
                if (story != null) {
                    App.getAnalytics().trackSwipeForward(story);
                }
            }
        }

        @Override
        public void onPageSwipeRight(int from, int to) {
            ArticleContentPagerAdapter boundAdapter = (ArticleContentPagerAdapter)binding.viewpager.getAdapter();
            if (boundAdapter != null) {
                Story story = boundAdapter.getBestStoryForIndex(to);
                if (story != null) {
                    App.getAnalytics().trackSwipeBackward(story);
                }
            }
        }

        // Forwards page visibility to the content fragment for that position, when the adapter has
        // one.
        @Override
        public void onPageVisibilityChange(int position, boolean isVisible) {
            if (binding.viewpager.getAdapter() instanceof ArticleContentPagerAdapter) {
                ArticleContentPagerAdapter boundAdapter = (ArticleContentPagerAdapter) binding.viewpager.getAdapter();
                ContentFragment fragment = boundAdapter.getFragment(position);
                if (fragment != null) {
                    fragment.onVisibilityChanged(isVisible);
                }
            }
        }
    };

    /**
     * Null when the view is gone or no adapter has been set yet.
     */
    private ArticleContentPagerAdapter getBoundAdapter() {
        if (binding != null) {
            return (ArticleContentPagerAdapter) binding.viewpager.getAdapter();
        }
        return null;
    }

    public boolean allowSpreads() {
        ArticleContentPagerAdapter boundAdapter = getBoundAdapter();
        return boundAdapter != null && boundAdapter.allowSpreads;
    }

    public Pair<Story, Story> getSpreadPagesContainingPdfUrl(String pdfUrl) {
        ArticleContentPagerAdapter boundAdapter = getBoundAdapter();
        if (boundAdapter != null) {
            return boundAdapter.getSpreadPagesContainingPdfUrl(pdfUrl);
        }
        return null;
    }

    private Pair<Story, Story> getFullSpreadPagesFromStory(Story story) {
        ArticleContentPagerAdapter boundAdapter = getBoundAdapter();
        if (boundAdapter != null) {
            return boundAdapter.getFullSpreadPagesFromStory(story);
        }
        return null;
    }

    /**
     * The pager's current item is a spread index; the adapter converts it to the index of a story
     * in pagedStories. Without an adapter this is 0.
     */
    private int getVisiblePagerStoryIndex() {
        ArticleContentPagerAdapter boundAdapter = getBoundAdapter();
        return boundAdapter != null ? boundAdapter.spreadIndexToStoryIndex(binding.viewpager.getCurrentItem()) : 0;
    }

    private int getPagerIndexFromStory(Story story) {
        ArticleContentPagerAdapter boundAdapter = getBoundAdapter();
        return boundAdapter != null ? boundAdapter.getStoryIndex(story) : 0;
    }

    /**
     * Empty when the feed has not loaded successfully or the URL is empty; otherwise the first
     * article whose absolute URL matches exactly.
     */
    private Optional<Story> storyFromUrl(String url) {
        if (!storiesFeedResponse.isSuccessful() || TextUtils.isEmpty(url)) {
            return Optional.empty();
        }
        return storiesFeedResponse.getArticles().stream().filter(article -> {
            return article.getAbsoluteUrl().equals(url);
        }).findFirst();
    }

    /**
     * Same lookup as storyFromUrl, but matching each article's alternate URL.
     */
    private Optional<Story> storyFromAlternateUrl(String url) {
        if (!storiesFeedResponse.isSuccessful() || TextUtils.isEmpty(url)) {
            return Optional.empty();
        }
        return storiesFeedResponse.getArticles().stream().filter(article -> {
            return article.getAlternateUrl().equals(url);
        }).findFirst();
    }
    
    /**
     * Ignored until a pager adapter exists. The flag is true when the story gains a PDF URL that
     * the previous story (or no story) lacked. Only a successful feed response is stored; then the
     * feed reference is looked up again and the pager reloaded with that flag.
     */
    public void setStoryContext(Story story, StoriesFeed.Response feedResponse) {
        if (binding != null && binding.viewpager.getAdapter() != null) {
            final boolean hasDownloadedContent = (this.story == null || this.story.getPdfUrl() == null) && story.getPdfUrl() != null;
            setStory(story);
            feedId = story.getFeedId();
            if (feedResponse.isSuccessful()) {
                this.storiesFeedResponse = feedResponse;
                
                App.getCatalogFeed().getFeedByFeedId(feedId, (feedReference) -> {
                    setFeedReference(feedReference);
                    loadFeed(hasDownloadedContent);
                });
            }
        }
    }

    private void setFeedReference(FeedReference feedReference) {
        this.feedReference = feedReference;
        updateMenuItems();
    }

    private void setStory(Story story) {
        // Reporting the same story again changes nothing, so repeated page callbacks do not
        // rebuild the menu or reopen the paywall.
        if (this.story != null && story != null && this.story.getId().equals(story.getId())) {
            return;
        }
        this.story = story;
        activePartition = null;

        json = this.story != null ? this.story.toString() : null;
        if (this.story != null) {
            // Partitions are not tracked on the saved timeline, where stories from different
            // partitions share one list.
            activePartition = isSavedTimeline() ? null : this.story.getPartition();
            if (topPartition == null) {
                topPartition = activePartition;
            }
        }
        updateHeaderStyle();
        updateMenuItems();
        updateAlternateButton();
        storeCarouselPositionIfPossible();
        // Show the toolbar when new content comes into focus
        showToolbar(true);
        // A locked story coming into focus shows its paywall over the reader.
        if (binding != null && App.getPaywallManager().isLocked(this.story)) {
            // The paywall dialog gets the story's JSON; binding is checked first, so nothing is
            // shown when the view is gone.
            FragmentKt.findNavController(this).navigate(ContentFragmentDirections.actionGlobalPaywallDialog(json));
        }
    }

    public void showToolbar(boolean show) {
        // Asks for an animated change only when the requested state differs from the last one
        // requested; scrolling by the user does not update targetToolbarVisibility.
        if (binding != null && show != targetToolbarVisibility) {
            targetToolbarVisibility = show;
            binding.appbarLayout.setExpanded(show, true);
        }
    }

    /**
     * Navigate content browsing to the story with the specified absolute URL, if any.
     * @param url Absolute URL of the story to navigate to.
     * @return True if the URL matches a known story for which navigation was issued.
     */
    public boolean navigateToUrl(final String url) {
        if (url != null) {
            Optional<Story> targetStory = storyFromUrl(url);
            if (targetStory.isPresent()) {
                onStorySelected(targetStory.get());
                return true;
            }
        }
        return false;
    }

    private void presentFeed(final String feedId) {
        presentFeedWithStory(feedId, null);
    }

    /**
     * A given story is shown first, before any feed is loaded. The saved feed is built locally and
     * loaded at once. A missing reference, or one for another feed, is looked up in the catalog
     * before the fetch; a matching reference is used directly.
     */
    private void presentFeedWithStory(final String feedId, final Story story) {
        if (story != null) {
            loadInitialStory(story);
        }

        if (feedId.equals(StoryManager.getSavedFeedId())) {
            storiesFeedResponse = StoriesFeed.Response.saved();
            loadFeed(false);
        } else if (feedReference == null || !feedId.equals(feedReference.identifier)) {
            // Retrieve the feed references before retrieving the content
            fetchStoriesFeed(feedId);
        } else {
            fetchStoriesFeed();
        }
    }

    /**
     * The reference is stored first because fetchStoriesFeed() reads the field, not a parameter.
     */
    private void fetchStoriesFeed(final String feedId) {
        App.getCatalogFeed().getFeedByFeedId(feedId, (feedReference -> {
            setFeedReference(feedReference);
            fetchStoriesFeed();
        }));
    }

    private void fetchStoriesFeed() {
        // Uses the distantFuture timeout. Results are posted to the main thread before touching
        // state. A failure shows the error panel only while no adapter is set, so pages already on
        // screen are not covered; offline, a fixed not-online message replaces the error text.
        StoriesFeed.fetch(feedReference, Timeout.distantFuture, response -> {
            if (response.isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    storiesFeedResponse = response;
                    loadFeed(false);
                });
            } else if (response.error != null && binding != null && binding.viewpager.getAdapter() == null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    String displayMessage = App.getDevice().isConnected() ? response.error.getMessage() : StringUtils.getLocalisableString(R.string.not_online_message);
                    errorViewHelper.displayError(displayMessage, true);
                });
            }
        });
    }

    private void loadInitialStory(Story story) {
        // Applies only before any adapter exists, so a story shown this way never replaces pages
        // already loaded.
        if (binding != null && binding.viewpager.getAdapter() == null) {
            pagedStories = Collections.singletonList(story);
            loadAdapter();
            setStory(story);
        }
    }
    
    private void loadFeed(boolean hasUsedNonDownloadedContent) {
        // The anchor is the current story, or the feed's first article when nothing has focus yet.
        // It sets which partition the pages come from.
        Story firstStory = story != null ? story : storiesFeedResponse.getFirstArticle();

        final List<Story> newPagedStories = loadPagedStories(firstStory);
        Story equivalentStory = null;
        if (this.story != null) {
            // The current story is matched by absolute URL. If it is missing from the new list
            // (e.g. hidden for the auth state), the update is dropped and the current pages are
            // left as they are.
            equivalentStory = newPagedStories.stream()
                    .filter((Story s) -> s.getAbsoluteUrl().equals(story.getAbsoluteUrl()))
                    .findFirst()
                    .orElse(null);
            if (equivalentStory == null) {
                return;
            }
        }

        pagedStories = newPagedStories;
        // Example: the current story is the second of three stories in its partition, so
        // activeIndex is 1; with no current story it is -1.
        final int activeIndex = equivalentStory != null ? newPagedStories.indexOf(equivalentStory) : -1;
        if (binding != null && binding.viewpager.getAdapter() != null) {
            // setItems runs in a post to the pager, and the scrubber refresh is posted after it,
            // so the scrubber reads the new list.
            binding.viewpager.post(() -> {
                if (binding != null) {
                    ArticleContentPagerAdapter boundAdapter = (ArticleContentPagerAdapter) binding.viewpager.getAdapter();
                    boundAdapter.setItems(pagedStories, activeIndex, binding.viewpager.getCurrentItem(), hasUsedNonDownloadedContent);
                    pagesContainSpreads = boundAdapter.hasSpreads;
                    binding.viewpager.post(this::updateScrubber);
                }
            });
        } else {
            loadAdapter();
        }

        // With a current story this is the same id and changes nothing; on a first load it gives
        // focus to the feed's first article.
        setStory(firstStory);

        // A null anchor means the feed had no articles, which shows the no-pages error.
        if (firstStory == null) {
            errorViewHelper.displayError(StringUtils.getLocalisableString(R.string.content_carousel_loading_error_nopages), true);
        }
    }

    private void onStorySelected(Story jumpToStory) {
        onStorySelected(jumpToStory, false);
    }

    /**
     * A null target becomes the feed's first article. A story not in the adapter (spread index
     * -1), or a forced reload, rebuilds the pages around that story's partition with a new adapter
     * and jumps there without animation; otherwise the pager scrolls there with animation.
     */
    private void onStorySelected(Story jumpToStory, boolean forceReload) {
        ArticleContentPagerAdapter boundAdapter = binding != null ? ((ArticleContentPagerAdapter)binding.viewpager.getAdapter()) : null;
        if (jumpToStory == null) {
            jumpToStory = storiesFeedResponse.getFirstArticle();
        }
        if (boundAdapter != null && jumpToStory != null) {
            int pagerIndex = boundAdapter.getSpreadIndexOf(jumpToStory);
            if (forceReload || pagerIndex == -1) {
                pagedStories = loadPagedStories(jumpToStory);
                boundAdapter = loadAdapter();
                if (boundAdapter != null) {
                    pagerIndex = boundAdapter.getSpreadIndexOf(jumpToStory, 0);

                    binding.viewpager.setCurrentItem(pagerIndex, false);
                }
            } else {
                binding.viewpager.setCurrentItem(pagerIndex);
            }

            setStory(jumpToStory);
        }
    }

    private List<Story> loadPagedStories(Story story) {
        // The partition filter is skipped on the saved timeline or when there is no story;
        // otherwise only articles in the story's partition that are visible for the auth state are
        // kept, in feed order.
        final String requiredPartition = !isSavedTimeline() && story != null ? story.getPartition() : null;
        return storiesFeedResponse.getArticles().stream()
                .filter((Story s) -> (requiredPartition == null || requiredPartition.equals(s.getPartition())) && s.isVisibleForAuthorisationState())
                .collect(Collectors.toList());
    }

    private ArticleContentPagerAdapter loadAdapter() {
        // Sets no adapter when the list is empty and returns null, so callers check the result.
        if (binding != null && !pagedStories.isEmpty()) {
            ArticleContentPagerAdapter pagerAdapter = new ArticleContentPagerAdapter(this, sourceScreen, feedId, pagedStories);
            binding.viewpager.setAdapter(pagerAdapter);

            pagesContainSpreads = pagerAdapter.hasSpreads;
            return pagerAdapter;
        }
        return null;
    }

    private void presentUrl(String url) {
        if (binding != null) {
            // This adapter is built from a single URL and no story list; no feed is fetched on
            // this path.
            binding.viewpager.setAdapter(new ArticleContentPagerAdapter(this, sourceScreen, url));
        }
    }

    private void updateScrubber() {
        // Does nothing unless the scrubber dialog fragment currently exists under SCRUBBER_TAG.
        if (binding != null && isAdded()) {
            Fragment scrubberFragment = getChildFragmentManager().findFragmentByTag(SCRUBBER_TAG);
            if (scrubberFragment instanceof ScrubberFragment) {
                ((ScrubberFragment)scrubberFragment).setItems(pagedStories, getVisiblePagerStoryIndex());
            }
        }
    }

    private void updateHeaderStyle() {
        if (binding == null) {
            return;
        }
        BoltTheme theme = App.getTheme();
        // The story's header style overrides the theme; the title is empty when the style has no
        // display text, and the theme's colours apply when no story has focus.
        CharSequence title = (story != null && !TextUtils.isEmpty(story.getHeaderStyle().getDisplay())) ? BoltTheme.styledStringWithFont(story.getHeaderStyle().getDisplay(), theme.getContent_toolbar_titleFont()) : "";
        int tintColour = story != null ? story.getHeaderStyle().getTintColour() : theme.getContent_toolbar_tintColour();
        int backgroundColour = story != null ? story.getHeaderStyle().getBackgroundColour() : theme.getContent_toolbar_backgroundColour();

        binding.toolbar.setTitle(title);
        binding.toolbar.setTitleTextColor(tintColour);
        MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, backgroundColour);
        binding.toolbarStatusShim.setBackgroundColor(backgroundColour);
        binding.toolbar.setNavigationIcon(BoltTheme.getTintedDrawable(binding.toolbar.getNavigationIcon(), tintColour));

        Activity a = getActivity();
        if (a != null) {
            ThemeUtils.themeStatusBar(a.getWindow(), backgroundColour);

            // Padding is applied once per view, since repeating it on each restyle would add it
            // again.
            if (!toolbarPaddingApplied) {
                toolbarPaddingApplied = true;
                MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, a);
            }
        }
    }

    void updateMenuItems() {
        if (binding == null) {
            return;
        }
        Menu menu = binding.toolbar.getMenu();
        // The menu is rebuilt from scratch each time; with no story it stays empty.
        menu.clear();
        if (story == null) {
            return;
        }

        BoltTheme theme = App.getTheme();
        int tintColour = story != null ? story.getHeaderStyle().getTintColour() : theme.getContent_toolbar_tintColour();
        // A locked story disables every item; share also needs the story to be shareable.
        boolean enabled = !App.getPaywallManager().isLocked(this.story);

        MenuItem menuItem;

        if (feedReference != null && feedReference.allowNavigator()) {
            menuItem = MenuUtils.addMenuItem(menu, R.id.scrubber_navigator, StringUtils.getLocalisableString(R.string.menu_content_navigator), BoltTheme.getTintedDrawable(theme.getContent_navigate_iconImage(), tintColour, true));
            menuItem.setOnMenuItemClickListener(this::onMenuItemScrubberClicked);

            MenuUtils.setEnabled(menuItem, enabled);
        }

        // Add save/saved button
        if (StoryManager.isSaved(story)) {
            // Saved and unsaved stories use different item ids, so the save tip can only find its
            // button when the story is not yet saved.
            menuItem = MenuUtils.addMenuItem(menu, R.id.menu_saved, StringUtils.getLocalisableString(R.string.menu_content_unsave), BoltTheme.getTintedDrawable(theme.getContent_unsave_iconImage(), tintColour, true));
            menuItem.setOnMenuItemClickListener(this::onMenuItemSavedClicked);
        } else {
            menuItem = MenuUtils.addMenuItem(menu, R.id.menu_save, StringUtils.getLocalisableString(R.string.menu_content_save), BoltTheme.getTintedDrawable(theme.getContent_save_iconImage(), tintColour, true));
            menuItem.setOnMenuItemClickListener(this::onMenuItemSaveClicked);
        }
        menuItem.setVisible(theme.getContent_saveButton_visibility() != BoltTheme.ContentButtonVisibility.hidden);
        MenuUtils.setEnabled(menuItem, enabled);

        // Add share button
        menuItem = MenuUtils.addMenuItem(menu, R.id.menu_share, StringUtils.getLocalisableString(R.string.menu_content_share), BoltTheme.getTintedDrawable(theme.getContent_share_iconImage(), tintColour, true));
        menuItem.setVisible(theme.getContent_shareButton_visibility() != BoltTheme.ContentButtonVisibility.hidden);
        menuItem.setOnMenuItemClickListener(this::onMenuItemShareClicked);
        MenuUtils.setEnabled(menuItem, enabled && this.story.isShareable());

        // Adjust the toolbar button spacing
        MaterialToolbarExtKt.adjustButtonSpacing(binding.toolbar);
        // Tips are tried again once the menu has items, in case an earlier attempt found none
        // enabled.
        scheduleTipsIfRequired();
    }

    private boolean onMenuItemScrubberClicked(final MenuItem menuItem) {
        // The existing scrubber dialog is reused with fresh items, or nothing happens while it is
        // already showing. The click is always reported handled, even with no pages loaded.
        if (pagedStories != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(SCRUBBER_TAG);
            ScrubberFragment scrubberFragment = fragment instanceof ScrubberFragment ? (ScrubberFragment) fragment : null;
            if (scrubberFragment == null) {
                scrubberFragment = new ScrubberFragment();
                scrubberFragment.setItems(pagedStories, getVisiblePagerStoryIndex());
                scrubberFragment.setEventListener(this);
            } else if (scrubberFragment.getDialog() != null && scrubberFragment.getDialog().isShowing()) {
                return true;
            } else {
                scrubberFragment.setItems(pagedStories, getVisiblePagerStoryIndex());
            }
            if (!scrubberFragment.isAdded()) {
                scrubberFragment.show(getChildFragmentManager(), SCRUBBER_TAG);
            }
        }
        return true;
    }

    private boolean onMenuItemShareClicked(final MenuItem menuItem) {
        if (this.story != null) {
            shareHelper.shareItem(this.story);
        }
        return true;
    }

    private boolean onMenuItemSaveClicked(final MenuItem menuItem) {
        if (this.story != null) {

            // When the story is part of a spread, both pages are saved, each under its own pager
            // index, with auto spread affinity pinned to right for the second page and left for
            // the first, so the saved copies keep their sides.
            Pair<Story, Story> spreadPage = getFullSpreadPagesFromStory(this.story);
            if (spreadPage != null) {
                if (spreadPage.second != null) {
                    StoryManager.addToSaved(spreadPage.second, getPagerIndexFromStory(spreadPage.second), (storyJson) -> {
                        if (storyJson != null && spreadPage.second.getSpreadAffinity() == Story.SpreadAffinity.auto) {
                            JSONUtils.put(storyJson, "spread_affinity", Story.SpreadAffinity.right.name());
                        }
                    });
                }

                if (spreadPage.first != null) {
                    StoryManager.addToSaved(spreadPage.first, getPagerIndexFromStory(spreadPage.first), (storyJson) -> {
                        if (storyJson != null && spreadPage.first.getSpreadAffinity() == Story.SpreadAffinity.auto) {
                            JSONUtils.put(storyJson, "spread_affinity", Story.SpreadAffinity.left.name());
                        }
                    });
                }

            } else {
                StoryManager.addToSaved(this.story, getVisiblePagerStoryIndex());
            }

            AppUtils.vibrate();

            NavController navController = FragmentKt.findNavController(ContentGroupFragment.this);
            // The toast's action opens the saved timeline; the controller is captured here rather
            // than looked up when tapped.
            App.INSTANCE.toastManager.showToast("content_save", () -> {
                navController.navigate(NavGraphDirections.actionGlobalSavedTimeline());
                return Unit.INSTANCE;
            });

            // Rebuilds the menu so the save item becomes the unsave item.
            updateMenuItems();
        }
        return true;
    }

    private boolean onMenuItemSavedClicked(final MenuItem menuItem) {
        if (this.story != null) {

            // Mirrors saving: both pages of a spread are removed, or else just the current story
            // at the visible index.
            Pair<Story, Story> spreadPage = getFullSpreadPagesFromStory(this.story);
            if (spreadPage != null) {
                if (spreadPage.first != null) {
                    StoryManager.removeFromSaved(spreadPage.first, getPagerIndexFromStory(spreadPage.first));
                }

                if (spreadPage.second != null) {
                    StoryManager.removeFromSaved(spreadPage.second, getPagerIndexFromStory(spreadPage.second));
                }
            } else {
                StoryManager.removeFromSaved(this.story, getVisiblePagerStoryIndex());
            }

            AppUtils.vibrate();

            App.INSTANCE.toastManager.showToast("content_unsave");

            updateMenuItems();
        }
        return true;
    }

    private boolean isSavedTimeline() {
        return feedId != null && feedId.equals(StoryManager.getSavedFeedId());
    }

    /**
     * The button's tag holds the thumbnail URL last requested; the async callback compares against
     * it and drops results for a story no longer in focus. It is hidden on the saved timeline, for
     * locked stories and when there is no thumbnail.
     */
    private void updateAlternateButton()
    {
        if (binding == null) {
            return;
        }
        if (story == null || isSavedTimeline()) {
            binding.alternateButton.crossFadeTo(null);
            return;
        }
        final String alternateThumbnailUrl = story.getAlternateThumbnailUrl();
        binding.alternateButton.setTag(alternateThumbnailUrl);
        boolean requiresAuth = App.getPaywallManager().isLocked(story);
        if (TextUtils.isEmpty(alternateThumbnailUrl) || requiresAuth) {
            binding.alternateButton.crossFadeTo(null);
        } else {
            // Check if we already have a cached icon for this thumbnail
            Drawable cachedDrawable = cachedAltThumbnailDrawables.get(alternateThumbnailUrl);
            // Only a successful load is cached; a failed load shows a 1×1 solid placeholder and is
            // requested again next time.
            if (cachedDrawable == null) {
                // Ensure the button has been laid out before requesting the thumbnail image at the precise height
                binding.alternateButton.post(() -> {
                    // Posted so the button has been laid out and the bitmap is requested at its
                    // actual width and height.
                    BoltBundle.activeBundle.getBitmapDrawable(alternateThumbnailUrl, new Size(binding.alternateButton.getWidth(), binding.alternateButton.getHeight()), (BitmapDrawable d) -> {
                        // Check if this is still the same thumbnail
                        if (binding != null && alternateThumbnailUrl.equals(binding.alternateButton.getTag())) {
                            if (d != null) {
                                cachedAltThumbnailDrawables.put(alternateThumbnailUrl, d);
                            } else {
                                // Fall back to a plain 1x1 placeholder drawable
                                d = new BitmapDrawable(getResources(), BitmapUtils.createSolidBitmap(1, 1, -1));
                            }
                            binding.alternateButton.crossFadeTo(d);

                            // The tooltip is scheduled only after the thumbnail is shown, so it
                            // points at a visible button.
                            App.INSTANCE.tooltipManager.scheduleViewTip("alternate_navigation", this, binding.alternateButton);
                        }
                    });
                });
            } else {
                binding.alternateButton.crossFadeTo(cachedDrawable);

                App.INSTANCE.tooltipManager.scheduleViewTip("alternate_navigation", this, binding.alternateButton);
            }
        }
    }

    /**
     * Runs only when retainCarouselState is set; the feed id comes from the field, else from the
     * story, and nothing is stored without an id or without a story URL.
     */
    private void storeCarouselPositionIfPossible() {
        if (!retainCarouselState) {
            return;
        }
        String identifier = feedId;
        if (identifier == null && story != null) {
            identifier = story.getFeedId();
        }
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        if (story != null && !TextUtils.isEmpty(story.getAbsoluteUrl())) {
            App.getEditionLibrary().setEditionUserState(identifier, story.getAbsoluteUrl(), story.getPartition());
        }
    }

    public AppBarLayout getAppbarLayout() {
        return binding != null ? binding.appbarLayout : null;
    }

    /**
     * Last offset from onOffsetChanged: 0 when fully expanded, negative as the bar collapses.
     */
    public int getAppBarVerticalOffset() {
        return appBarVerticalOffset;
    }

    //region Tooltips
    boolean hasScheduledTips = false;
    /**
     * hasScheduledTips stays true for this fragment once any tip was scheduled. The listener waits
     * for the next layout so menu item positions can be measured, and removes itself. The
     * non-short-circuit | tries all three buttons; the result is true if any button was enabled.
     */
    void scheduleTipsIfRequired() {
        if (binding == null || hasScheduledTips || getView() == null) {
            return;
        }

        final ViewTreeObserver observer = getView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }
                if (binding == null) {
                    return;
                }

                hasScheduledTips = scheduleTipForButton("menu_content_navigator", R.id.scrubber_navigator) |
                        scheduleTipForButton("menu_content_save", R.id.menu_save) |
                        scheduleTipForButton("menu_content_share", R.id.menu_share);
            }
        });
    }

    /**
     * Returns true for an enabled item even when no rectangle was found and no tip was scheduled;
     * a missing or disabled item returns false.
     */
    boolean scheduleTipForButton(String id, int resourceId) {
        MenuItem item = binding.toolbar.getMenu().findItem(resourceId);
        if (item != null && item.isEnabled()) {
            Rect tipRect = MaterialToolbarExtKt.rectForMenuItem(binding.toolbar, item);
            if (tipRect != null) {
                App.INSTANCE.tooltipManager.scheduleTip(id,null,null, this, binding.toolbar, tipRect);
            }

            return true;
        }
        return false;
    }
    //endregion

    //region screenshots
    private Object screenCaptureCallback = null;

    /**
     * The callback exists only on API level UPSIDE_DOWN_CAKE and up, so the field is held as
     * Object and cast only after the SDK check. One instance is created and reused, so
     * unregistering removes the same object. A screenshot opens the share sheet only for a
     * shareable, unlocked story, when the config allows it and no tip is active. Failures are
     * logged, not thrown.
     */
    private void registerScreenshotObserver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }

        try {
            final Activity activity = requireActivity();
            if (screenCaptureCallback == null) {
                screenCaptureCallback = new Activity.ScreenCaptureCallback() {
                    @Override
                    public void onScreenCaptured() {
                        if (story != null && story.isShareable() && !App.getPaywallManager().isLocked(story) && App.getConfig().screenshotTriggersShareModal && !App.INSTANCE.tooltipManager.isTipActive()) {
                            shareHelper.shareItem(story, "screenshot");
                        }
                    }
                };
            }

            activity.registerScreenCaptureCallback(
                    activity.getMainExecutor(),
                    (Activity.ScreenCaptureCallback)screenCaptureCallback
            );
        } catch (Exception e) {
            App.getLog().w("Failed to register screenshot observer: " + e.getMessage());
        }
    }

    /**
     * Skips silently when nothing was registered; the same SDK check and logging apply.
     */
    private void unregisterScreenshotObserver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }

        try {
            if (screenCaptureCallback != null) {
                requireActivity().unregisterScreenCaptureCallback((Activity.ScreenCaptureCallback) screenCaptureCallback);
            }
        } catch (Exception e) {
            App.getLog().w("Failed to unregister screenshot observer: " + e.getMessage());
        }
    }
    //endregion
}
