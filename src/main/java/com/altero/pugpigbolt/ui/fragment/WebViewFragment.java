/*
 * Shows a configured custom tab's web page in a WebView, in one of two modes chosen by the args:
 * managed, where the page gets the bridge, link taps go through the app's deep-link handling, and
 * the page is updated on keystore and auth changes; or unmanaged, where the WebView follows every
 * link itself, back presses walk its history and pull-to-refresh may be enabled. The static
 * helpers build navigation arguments from a tab config or a deep link. onCreate merges arguments
 * with saved state into args, and onBindView uses them once to build the toolbar, error view and
 * WebView client. Listeners registered along the way are released in onDestroy, which also nulls
 * binding and args, so callbacks check both before use.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.databinding.FragmentWebviewBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.tabs.BottomNavDelegate;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.nio.charset.Charset;

/**
 * Implementing BottomNavDelegate makes reselecting this fragment's tab call onReselected.
 */
public class WebViewFragment extends Fragment implements BottomNavDelegate {

    /**
     * Cleared only in onDestroy, not when the view is destroyed, so a recreated view reuses the
     * same inflated layout and the page already loaded in it.
     */
    private FragmentWebviewBinding binding;
    private WebViewFragmentArgs args;
    private LoadingErrorViewHelper errorViewHelper;
    /**
     * Main-frame URL of the latest load error, kept until the next page commit so that commit can
     * tell whether it is the failed page.
     */
    private String lastFailingUrl;
    private AppBroadcastReceiver localBroadcastReceiver;
    private AppBroadcastReceiver timelineSetReceiver;

    /**
     * Builds the destination id and argument bundle for a tab shown as a root screen; isUnmanaged
     * is true only for the unmanaged_webview tab type.
     */
    public static Pair<Integer, Bundle> create(BoltConfig.CustomTab tab) {
        return new Pair<>(R.id.web_view_fragment, new WebViewFragmentArgs.Builder(tab.name, tab.getUrl(), isScrollable(tab))
            .setIsRoot(true)
            .setIsUnmanaged(tab.type == BoltConfig.TabType.unmanaged_webview)
            .build()
            .toBundle());
    }

    /**
     * Picks the URL from the deep link or the tab, then replaces its query. With three path
     * segments on an unmanaged tab, the third is base64-decoded into the URL. With any other
     * segment count, a managed tab, or a decode that throws IllegalArgumentException, the tab's
     * configured URL is used. A non-empty deep-link query replaces the whole query rather than
     * merging: a tab URL with query x=1 and a deep link with query y=2 ends with query y=2 only.
     */
    public static NavDirections direction(BoltConfig.CustomTab tab, Uri deeplinkUri, boolean isRoot) {
        // In unmanaged webview, the url is appended into the deeplink as base64 encoded 3rd param after domain and query
        // For managed tab, it simply needs the query
        Uri urlWithQuery = null;
        if (tab.type == BoltConfig.TabType.unmanaged_webview) {
            var paths = deeplinkUri.getPathSegments();
            if (paths.size() == 3) {
                try {
                    byte[] decoded = Base64.decode(paths.get(2), Base64.DEFAULT);
                    urlWithQuery = Uri.parse(new String(decoded, Charset.defaultCharset()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        Uri url = urlWithQuery;
        if (url == null) {
            url = Uri.parse(tab.getUrl());
        }

        String query = deeplinkUri.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            url = url.buildUpon()
                .encodedQuery(query)
                .build();
        }

        return WebViewFragmentDirections
            .actionGlobalWebView(tab.name, url.toString(), isScrollable(tab))
            .setIsRoot(isRoot);
    }

    /**
     * Scrolling stays on unless the tab's parameters set disable_scrolling to true; a missing key
     * counts as scrollable.
     */
    private static boolean isScrollable(BoltConfig.CustomTab tab) {
        return !tab.parameters.optBoolean("disable_scrolling", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle;
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = new Bundle();
        }

        // Saved-state keys are written over the arguments, so saved values win on a clash; the
        // fragment's own arguments bundle is the one changed.
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }

        args = WebViewFragmentArgs.fromBundle(bundle);

        //Managed tabs need to listen for these broadcast to inject to the bridge
        if (!args.getIsUnmanaged()) {
            // Forwards each written keystore key to the page through the bridge; binding can be
            // null because this is registered before the view exists.
            localBroadcastReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.KeyStoreWritten, (broadcastData) -> {
                if (binding != null) {
                    PugpigBridgeService.postKeystoreUpdate(binding.webview, broadcastData.getString("Key"));
                }
            });
            // Keyed by hashCode so onDestroy can remove the same listener. Both status scripts are
            // always pushed, but the page reloads only when the config-injected URL differs from
            // the one already shown.
            App.getAuth().addOnAuthChanged(hashCode(), (changedKey) -> {
                // refresh the url in case we pass auth param that triggers new content behaviour in a managed tab
                if (binding != null && args != null) {
                    binding.webview.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("authorisationStatus"), null);
                    binding.webview.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("issueAuthorisationStatus"), null);
                    var url = WebViewHelper.injectConfigQueryParamsForUrl(args.getUrl());
                    if (!url.equals(binding.webview.getUrl())) {
                        binding.webview.loadBoltUrl(url);
                    }
                }
            });
        } else {
            // Steps back in the WebView history first. With no history left, the callback disables
            // itself and re-dispatches so the next handler in the dispatcher takes the press, then
            // re-enables. Without disabling, the dispatcher would hand the press straight back to
            // this callback.
            var callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (binding != null && binding.webview.canGoBack()) {
                        binding.webview.goBack();
                    } else if (getActivity() != null) {
                        setEnabled(false);
                        getActivity().getOnBackPressedDispatcher().onBackPressed();
                        setEnabled(true);
                    }
                }
            };
            // Passing this as the lifecycle owner limits the callback to while the fragment is
            // started, and drops it when the fragment is destroyed.
            requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call, because binding outlives the view.
        if (binding == null) {
            onBindView(inflater, container);
        }
        return binding.getRoot();
    }

    private void onBindView(LayoutInflater inflater, ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_webview, container, false);
        binding.setTheme(App.getTheme());
        MaterialToolbarExtKt.setTint(binding.toolbar, App.getTheme().getCustom_web_toolbar_tintColour());
        MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, App.getTheme().getCustom_web_toolbar_backgroundColour());
        // An up arrow is shown unless this destination is a tab root.
        MaterialToolbarExtKt.setUpWithNavController(
                binding.toolbar,
                FragmentKt.findNavController(this),
                args == null || !args.getIsRoot()
        );
        MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, requireContext());

        var tab = App.getConfig().tab(args.getName());
        if (tab != null) {
            MaterialToolbarExtKt.setCustomTab(binding.toolbar, tab);
            applyToolbarImage();
        }

        // Redraws the toolbar title or image whenever the timeline set changes; released in
        // onDestroy.
        timelineSetReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TimelineSetChanged, (broadcastData) -> {
            applyToolbarImage();
        });
        MaterialToolbarExtKt.applyStatusShimIfNeeded(binding.toolbar, binding.toolbarStatusShim, App.getTheme().getCustom_web_toolbar_backgroundColour());

        // Left, right and bottom system-bar and cutout insets pad the web content, with the bottom
        // amount decided by TabContainerActivity; the top stays zero because the toolbar gets its
        // own edge-to-edge padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            binding.webContentContainer.setPadding(insets.left, 0, insets.right, TabContainerActivity.requiredBottomInset(getActivity(), insets.bottom));
            return windowInsets;
        });

        errorViewHelper = new LoadingErrorViewHelper(
                binding.webviewError,
                StringUtils.getLocalisableString(R.string.webview_loading_error_title),
                StringUtils.getLocalisableString(R.string.webview_loading_error_retry)
        );
        errorViewHelper.errorView.setBackgroundColor(App.getTheme().getSettings_backgroundColour());
        errorViewHelper.retryButton.setOnClickListener(v -> binding.webview.reload());

        boolean isUnmanaged = args.getIsUnmanaged();
        // Apply swipe refresh only for unmanaged webview and if the gestures are allowed
        boolean isSwipeEnabled = isUnmanaged && App.getConfig().allowUnmanagedGestures;
        binding.swipeRefresh.setEnabled(isSwipeEnabled);
        if (isSwipeEnabled) {
            binding.swipeRefresh.setColorSchemeColors(App.getTheme().getCustom_web_toolbar_tintColour());
            binding.swipeRefresh.setOnRefreshListener(() -> {
                AppUtils.vibrate();
                binding.webview.reload();
            });
            binding.webview.setAttachedSwipeRefreshLayout(binding.swipeRefresh);
        }

        // The bridge is exposed only when the tab's URL passes isBridgeSafeUrl.
        WebViewHelper.configureWebView(this, binding.webview, "tab_" + args.getName(), WebViewHelper.isBridgeSafeUrl(args.getUrl()), true);

        binding.webview.setWebViewClient(new WebViewHelperClient() {

            // If the committed page is the one that just failed, the error view stays up;
            // otherwise it is hidden. lastFailingUrl is cleared either way, so the next commit
            // hides the error.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (!url.equals(lastFailingUrl)) {
                    errorViewHelper.hide();
                }
                lastFailingUrl = null;
            }

            // The first finished load reveals the WebView and its refresh container and removes
            // the progress indicator; any refresh spinner stops on every finish.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (binding != null) {
                    if (binding.webview.getVisibility() != View.VISIBLE) {
                        binding.swipeRefresh.setVisibility(View.VISIBLE);
                        binding.webview.setVisibility(View.VISIBLE);
                        binding.webviewprogress.setVisibility(View.GONE);
                    }
                    if (binding.swipeRefresh.isRefreshing()) {
                        binding.swipeRefresh.setRefreshing(false);
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures show the error view; failed subresources are ignored.
                // The WebView's own description is shown when the device is online, and the
                // offline message otherwise.
                if (request.isForMainFrame()) {
                    lastFailingUrl = request.getUrl().toString();
                    String details = App.getDevice().isConnected()
                            ? error.getDescription().toString()
                            : StringUtils.getLocalisableString(R.string.not_online_message);
                    errorViewHelper.displayError(details, true, false);
                    if (binding != null && binding.swipeRefresh.isRefreshing()) {
                        binding.swipeRefresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Unmanaged tabs let the WebView load every URL itself; managed tabs route each
                // request through the standard handler with a Tab deep-link source.
                if (isUnmanaged) {
                    return false;
                }
                return standardShouldOverrideUrlLoading(WebViewFragment.this.getActivity(), view, request, new App.DeepLinkSource("Tab"));
            }
        });

        // The first load adds the config query params to the tab URL, as the auth listener and
        // onReselected do when they reload.
        binding.webview.loadBoltUrl(WebViewHelper.injectConfigQueryParamsForUrl(args.getUrl()));
    }

    /**
     * Does nothing for a hidden toolbar or a tab missing from the config. When the theme sets no
     * title mode for the tab, text mode is used, with the title looked up under the key
     * screen_title_ followed by the tab name.
     */
    private void applyToolbarImage() {
        if (binding != null && args != null) {
            var tab = App.getConfig().tab(args.getName());
            if (tab != null && !tab.toolbarHidden) {
                var titleMode = App.getTheme().tab_toolbar_titleModes.get(tab.name);
                if (titleMode == null) {
                    titleMode = BoltTheme.ToolbarTitleMode.text;
                }

                ThemeUtils.applyToolbarTitleMode(titleMode, binding.toolbarCustomView, binding.toolbar, App.getTheme().getToolbarImage(),
                        StringUtils.getNamedLocalisableString(String.format("screen_title_%s", tab.name)),
                        App.getTheme().getCustom_web_toolbar_titleFont());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (args != null) {
            // Reported as /t/ followed by the tab name each time the fragment starts.
            App.getAnalytics().setScreen("/t/" + args.getName());
        }
    }

    private void scrollToTop() {
        if (binding != null) {
            binding.webview.scrollTo(0, 0);
        }
    }

    /**
     * An unmanaged tab already scrolled to the top reloads its configured URL instead of
     * scrolling; in every other case, including a null binding or args, reselecting scrolls to the
     * top.
     */
    @Override
    public void onReselected() {
        boolean canScrollToTop = true;
        // If it is unmanaged we refresh on reselected when we are in top position of current page
        if (binding != null && args != null && args.getIsUnmanaged() && binding.webview.getScrollY() == 0) {
            canScrollToTop = false;
            binding.webview.loadBoltUrl(WebViewHelper.injectConfigQueryParamsForUrl(args.getUrl()));
        }

        if (canScrollToTop) {
            scrollToTop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is recoloured to the web toolbar background on every resume.
        ThemeUtils.themeStatusBar(requireActivity().getWindow(), App.getTheme().getCustom_web_toolbar_backgroundColour());

        if (args != null) {
            var tab = App.getConfig().tab(args.getName());
            if (tab != null && binding != null) {
                // Tips are scheduled 500 ms later; binding is checked again inside the delayed
                // task because the fragment may be destroyed by then.
                App.runDelayedOnMainThread(() -> {
                    if (binding != null) {
                        MaterialToolbarExtKt.scheduleTips(binding.toolbar, tab, this);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (binding != null) {
            // Clears the refresh listener, which captures binding, before binding is dropped.
            binding.swipeRefresh.setOnRefreshListener(null);
        }

        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
            localBroadcastReceiver = null;
        }

        if (timelineSetReceiver != null) {
            timelineSetReceiver.unregister();
            timelineSetReceiver = null;
        }

        // Uses the same hashCode key the listener was added with in onCreate; the call also runs
        // for unmanaged tabs that never added one.
        App.getAuth().removeOnAuthChanged(hashCode());

        // Callbacks that fire later see these nulls and return without acting.
        binding = null;
        args = null;
    }
}
