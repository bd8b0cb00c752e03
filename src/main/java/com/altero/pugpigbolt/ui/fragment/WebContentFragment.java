/*
 * Hosts one WebView in a data-bound layout and drives three pieces around it: a back-press
 * callback registered in onCreate, an error overlay run by LoadingErrorViewHelper, and a
 * WebViewHelperClient subclass that reports page commits and main-frame errors. lastFailingUrl is
 * shared between the two client callbacks so that committing an error page does not hide its own
 * error view. The arguments are parsed once in onCreate and read again in later lifecycle
 * callbacks, which is why they are kept in a field. onDestroyView destroys the WebView and drops
 * the binding, and the back callback checks binding because it can outlive the view.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentWebContentBinding;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

/**
 * A web page pushed over the current screen (search, settings pages): the toolbar is themed from
 * the arguments' colours and font, the page loads targetUri. An unmanaged page keeps its own links
 * and back goes through its history first.
 */
public class WebContentFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while there is no view.
     */
    private FragmentWebContentBinding binding;
    private WebContentFragmentArgs args;
    private LoadingErrorViewHelper errorViewHelper;
    /**
     * Holds the main-frame URL of the last load error and is cleared on the next page commit.
     */
    private String lastFailingUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = WebContentFragmentArgs.fromBundle(requireArguments());
        // Only unmanaged pages get this callback; for other pages back goes straight to the normal
        // navigation handling.
        if (args.getIsUnmanaged()) {
            // Registered with this fragment as lifecycle owner, so it is active only while the
            // fragment is at least started and is removed when the fragment is destroyed.
            requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (binding != null && binding.webview.canGoBack()) {
                        binding.webview.goBack();
                    } else {
                        // Disabling itself before re-dispatching stops this callback from
                        // receiving the same press again, which would loop. It is enabled again
                        // afterwards so it can handle the next press.
                        setEnabled(false);
                        requireActivity().getOnBackPressedDispatcher().onBackPressed();
                        setEnabled(true);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_web_content, container, false);
        // Colours arrive in the arguments as theme colours and are resolved to colour ints here.
        binding.webviewParent.setBackgroundColor(args.getBackgroundColour().resolvedColor());
        MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, args.getToolbarBackgroundColour().resolvedColor());
        MaterialToolbarExtKt.setTint(binding.toolbar, args.getToolbarTintColour().resolvedColor());
        MaterialToolbarExtKt.setTitle(binding.toolbar, args.getTitle(),
                args.getToolbarFont() != null ? App.getTheme().fontByName(args.getToolbarFont()) : null);
        MaterialToolbarExtKt.setUpWithNavController(binding.toolbar, FragmentKt.findNavController(this));
        MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, requireContext());

        errorViewHelper = new LoadingErrorViewHelper(
                binding.webContentError,
                StringUtils.getLocalisableString(R.string.webview_loading_error_title),
                StringUtils.getLocalisableString(R.string.webview_loading_error_retry)
        );
        errorViewHelper.errorView.setBackgroundColor(args.getBackgroundColour().resolvedColor());
        // Retry reloads the WebView's current page rather than loading targetUri again.
        errorViewHelper.retryButton.setOnClickListener(v -> binding.webview.reload());

        String url = args.getTargetUri();
        // Whether the target passes isBridgeSafeUrl is worked out once, from targetUri, and handed
        // to configureWebView.
        WebViewHelper.configureWebView(this, binding.webview, args.getAnalyticsScreenName(), WebViewHelper.isBridgeSafeUrl(url), true);
        binding.webview.setWebViewClient(new WebViewHelperClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // If the page that just committed is the one that failed, the error view stays up;
                // any other commit hides it. Either way the failing URL is forgotten, so a later
                // successful commit of that same URL hides the error.
                if (!url.equals(lastFailingUrl)) {
                    errorViewHelper.hide();
                }
                lastFailingUrl = null;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on subresources such as images are ignored; only a failed main-frame load
                // shows the error view.
                if (request.isForMainFrame()) {
                    lastFailingUrl = request.getUrl().toString();
                    // When the device is offline, the localised not-online message replaces the
                    // WebView's own error description.
                    String details = App.getDevice().isConnected()
                            ? error.getDescription().toString()
                            : StringUtils.getLocalisableString(R.string.not_online_message);
                    errorViewHelper.displayError(details, true, false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every link itself, so an unmanaged page
                // never goes through the app's link routing.
                if (args.getIsUnmanaged()) {
                    return false;
                }
                // Managed pages route links through the shared client handling, with the source
                // argument as the deep-link source.
                return standardShouldOverrideUrlLoading(getActivity(), view, request, new App.DeepLinkSource(args.getSource()));
            }
        });
        // Config query parameters are added to this initial URL only.
        binding.webview.loadBoltUrl(WebViewHelper.injectConfigQueryParamsForUrl(url));
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so coming back to this screen reports it again.
        App.getAnalytics().setScreen(args.getAnalyticsScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on resume because the status bar colour belongs to the whole window, not
        // to this fragment's views.
        ThemeUtils.themeStatusBar(requireActivity().getWindow(), args.getToolbarBackgroundColour().resolvedColor());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed before the binding is dropped, since nothing can reach it
        // afterwards.
        binding.webview.destroy();
        binding = null;
    }
}
