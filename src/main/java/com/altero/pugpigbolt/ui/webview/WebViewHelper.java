/*
 * Configures the app's WebViews and supplies the strings and URL rewriting they need.
 * configureWebView applies fixed settings, a user agent built from the system default plus an app
 * string, and force-dark settings. It also installs a console-logging chrome client and,
 * optionally, a JavaScript bridge object named pugpigBridgeService, whose methods hand page calls
 * to app managers and to the hosting fragment or activity. The user agent and dark-mode support
 * are each cached in a static field and mirrored in shared preferences. The validated methods
 * re-check these values and write back only on change, while the getters read the cache, then
 * preferences, then validate. The URL helpers append configured query parameters, and inject the
 * font size only for pages on the file scheme or on configured domains.
 */
package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.altero.pugpigaudio.util.AudioUtil;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.fragment.ImageGalleryFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.net.DownloadMethod;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

public class WebViewHelper {
    /**
     * Process-wide cache of the system WebView user agent, filled from shared preferences or by
     * validatedDefaultUserAgent; null until one of them runs.
     */
    static String cachedDefaultUserAgent;
    /**
     * Set by the first validatedDefaultUserAgent call, so later calls return the cache without
     * querying WebSettings again.
     */
    static boolean hasValidatedCachedDefaultUserAgent = false;
    /**
     * Null means not yet known in this process; otherwise it holds the last value read from
     * preferences or found by validatedDarkModeIsFeasible.
     */
    static Boolean cachedDarkModeSupport;

    /**
     * The activity is read once here, so bridge calls made later target the activity the fragment
     * had at configuration time; it may be null, and the bridge methods that need it check for
     * that.
     */
    static public void configureWebView(final Fragment fragment,
                                        WebView webView,
                                        String webName,
                                        boolean addBoltBridgeService,
                                        boolean setMultiWindowsSupport) {
        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Re-checks the system user agent once per process before it is read, so a change since
        // the last launch replaces the persisted value instead of the old one being reused.
        WebViewHelper.validatedDefaultUserAgent();
        // The app part is appended after the system agent, giving "<system agent> - PugpigBolt
        // 5.2.4 (...)".
        webSettings.setUserAgentString(WebViewHelper.getDefaultUserAgent() + " - " + WebViewHelper.getUserAgent());
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(true);
        // Pins text zoom at 100 percent; page text size is driven by injectFontSize instead.
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        // Pinch zoom is enabled, while the next call hides the on-screen zoom buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setOffscreenPreRaster(true);
        if (setMultiWindowsSupport) {
            webSettings.setSupportMultipleWindows(true);
        }

        // darkmode
        final Activity activity = fragment.getActivity();
        // The result is discarded; the call refreshes cachedDarkModeSupport and the persisted flag
        // before config decides whether dark mode applies.
        WebViewHelper.validatedDarkModeIsFeasible();
        if (App.getConfig().darkModeIsAvailable()) {
            // WebSettingsCompat throws on WebView builds lacking these features; any exception
            // leaves the WebView's default dark handling in place.
            try {
                // Only pages that declare a dark theme are darkened; FORCE_DARK_ON or
                // FORCE_DARK_OFF then follows the app's own dark-mode state.
                WebSettingsCompat.setForceDarkStrategy(webSettings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
                if (AppUtils.isAppInDarkmode()) {
                    WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON);
                } else {
                    WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF);
                }
            } catch (Exception e) { }
        }

        // Log javascript console messages to native
        WebChromeClient webChromeClient = new WebViewHelperWebChromeClient(activity, webView, webName);
        // The same client also rate-limits console output, turns new-window requests into deep
        // links and shows fullscreen video for this WebView.
        webView.setWebChromeClient(webChromeClient);
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (App.getAdProvider() != null) {
            App.getAdProvider().registerWebAdView(webView);
        }
        if (addBoltBridgeService) {
            // JavaScript calls these methods on a WebView background thread, so methods that touch
            // views post to the main thread; the rest call app managers directly from that thread.
            webView.addJavascriptInterface(new PugpigBridgeService() {
                @Override
                @JavascriptInterface
                public boolean providerAction(String action) {
                    // Delegates to the two-argument providerAction with this WebView and returns
                    // its result to the page.
                    return providerAction(webView, action);
                }

                @Override
                @JavascriptInterface
                public void showToolTip(String tooltipJSON) {
                    if (tooltipJSON != null) {
                        App.runOnMainThread(() -> App.INSTANCE.tooltipManager.scheduleTip(tooltipJSON, fragment, webView));
                    }
                }

                @Override
                @JavascriptInterface
                public void fireToast(String toastJSON) {
                    if (toastJSON != null && webView != null) {
                        App.runOnMainThread(() -> App.INSTANCE.toastManager.showToastFromJson(toastJSON));
                    }
                }

                @Override
                @JavascriptInterface
                public void openAudioPlayer() {
                    // Only a TabContainerActivity host can navigate to the audio player; with any
                    // other host this call does nothing.
                    if (activity instanceof TabContainerActivity) {
                        activity.runOnUiThread(() -> ((TabContainerActivity) activity).navigate(NavGraphDirections.actionGlobalAudioPlayer()));
                    }
                }

                @Override
                @JavascriptInterface
                public void playAudio(String jsonString) {
                    if (activity != null) {
                        // The JSON is parsed here on the bridge thread, and the result is passed
                        // straight to AudioUtil along with the activity.
                        AudioUtil.handleAudioPayload(activity, JSONUtils.parse(jsonString));
                    }
                }

                @Override
                @JavascriptInterface
                public void openImageGallery(String imagesJson) {
                    if (activity != null) {
                        // The story is looked up before posting and is null unless the host is a
                        // ContentFragment, so other hosts open the gallery without story context.
                        Story story = fragment instanceof ContentFragment ? ((ContentFragment) fragment).storyFor(webView) : null;
                        activity.runOnUiThread(() -> ImageGalleryFragment.start(activity, imagesJson, story));
                    }
                }

                @Override
                @JavascriptInterface
                public String timelineData() {
                    // Hosts other than TimelineFragment give the page an empty JSON object.
                    return fragment instanceof TimelineFragment ? ((TimelineFragment) fragment).timelineData() : "{}";
                }

                @Override
                @JavascriptInterface
                public String storefrontData() {
                    // Hosts other than StorefrontFragment give the page an empty JSON object.
                    return fragment instanceof StorefrontFragment ? ((StorefrontFragment) fragment).storefrontData() : "{}";
                }

                @Override
                @JavascriptInterface
                public void downloadEdition(String editionId) {
                    App.getEditionLibrary().download(editionId, DownloadMethod.User);
                }

                @Override
                @JavascriptInterface
                public void removeEdition(String editionId) {
                    App.getEditionLibrary().undownload(editionId);
                }

                @Override
                @JavascriptInterface
                public void saveStory(String storyJson, int index) {
                    // The story is rebuilt from the page's JSON, and index is passed to
                    // StoryManager unchanged.
                    StoryManager.addToSaved(new Story(storyJson), index);
                }

                @Override
                @JavascriptInterface
                public void unsaveStory(String storyJson, int index) {
                    StoryManager.removeFromSaved(new Story(storyJson), index);
                }
            }, "pugpigBridgeService");
        }
    }

    /**
     * Example: with brand B, release 14 and model M this gives "PugpigBolt 5.2.4 (B, Android 14)
     * on <device_type> (model M)", where device_type comes from string resources; Locale.US keeps
     * the formatting independent of the device locale.
     */
    static public String getUserAgent() {
        Context context = App.getContext();
        String manufacturer;
        // Build.BRAND is preferred; MANUFACTURER is used only when BRAND is null or empty.
        if (Build.BRAND != null && !Build.BRAND.isEmpty()) {
            manufacturer = Build.BRAND;
        } else {
            manufacturer = Build.MANUFACTURER;
        }
        return String.format(Locale.US, "PugpigBolt %s (%s, Android %s) on %s (model %s)",
                "5.2.4",
                manufacturer,
                Build.VERSION.RELEASE,
                context.getString(R.string.device_type),
                Build.MODEL);
    }


    // Bridge & Query Param
    static public boolean isBridgeSafeUrl(String urlString) {
        // True only for file: URLs or for hosts equal to the live domain or listed in
        // secureDomains; empty input gives false, and so does a host such as other.example.com
        // that matches neither.
        if (TextUtils.isEmpty(urlString)) return false;
        Uri uri = Uri.parse(urlString);
        if (uri == null) return false;
        if ("file".equals(uri.getScheme()) ||
            App.getConfig().liveDomain.equals(uri.getHost()) ||
            App.getConfig().secureDomains.contains(uri.getHost())) {
            return true;
        }
        return false;
    }

    static public Uri injectConfigQueryParamsForUri(Uri uri) {
        Uri ret = uri;
        // Config decides which parameters apply to this URI; an empty map returns the same Uri
        // instance untouched.
        HashMap<String, String> pairs = App.getConfig().getInjectedQueryParamsForUri(uri);
        if (!pairs.isEmpty()) {
            Uri.Builder builder = uri.buildUpon();
            for (String key : pairs.keySet()) {
                String value = pairs.get(key);
                // Substitution keys inside a value are resolved here: access_token gives the
                // active third-party token, userinfo.X gives field X of userInfo, and app.darkmode
                // gives Light, Dark or System; a null or unknown key becomes an empty string.
                value = StringUtils.stringWithSubstitutions(value, substitutionKey -> {
                    if (substitutionKey != null) {
                        if ("access_token".equals(substitutionKey)) {
                            String val = App.getAuth().activeThirdPartyToken();
                            return val != null ? val : "";
                        } else if (substitutionKey.startsWith("userinfo.")) {
                            // Example: userinfo.email looks up key email; a missing field becomes
                            // an empty string.
                            String val = (String) App.getAuth().userInfo().get(substitutionKey.substring("userinfo.".length()));
                            return val != null ? val : "";
                        } else if (substitutionKey.equals("app.darkmode")) {
                            // Any setting other than an explicit NO or YES, such as follow-system,
                            // reports System.
                            switch (App.userDarkmodeSetting()) {
                                case AppCompatDelegate.MODE_NIGHT_NO: return "Light";
                                case AppCompatDelegate.MODE_NIGHT_YES: return "Dark";
                                default: return "System";
                            }
                        }
                    }
                    return "";
                });
                // appendQueryParameter adds the pair next to any parameter of the same name
                // already in the URI rather than replacing it.
                builder.appendQueryParameter(key, value);
            }
            ret = builder.build();
        }
        return ret;
    }

    static public String injectConfigQueryParamsForUrl(String url) {
        if (url == null) return null;

        // A null URL passes through as null; any other string is parsed, rewritten and turned back
        // into a string.
        return injectConfigQueryParamsForUri(Uri.parse(url)).toString();
    }

    static public void injectFontSize(WebView webView, String sourceUrl) {
        if (isBridgeSafeUrl(sourceUrl)) {
            // Example: an active size of 1.25 produces fontSize = (1.250000*100) + '%', which the
            // page evaluates to 125%; '%%' is the format escape for a literal percent.
            webView.evaluateJavascript(String.format(Locale.US, "document.documentElement.style.fontSize = (%f*100) + '%%';", App.activeFontSize() ), null);
        }
    }

    /**
     * Returns the persisted flag without re-checking when one is stored; only when nothing is
     * cached or stored does it query WebView features, which also persists the result.
     */
    static public boolean darkModeIsFeasible() {
        if (cachedDarkModeSupport == null) {
            // A stored value wins here even if WebView support has changed; the call to
            // validatedDarkModeIsFeasible in configureWebView is what refreshes it.
            if (App.getSharedPreferences().contains("com.altero.bolt.darkmode_supported")) {
                cachedDarkModeSupport = App.getSharedPreferences().getBoolean("com.altero.bolt.darkmode_supported", false);
                return cachedDarkModeSupport;
            } else {
                // it's the first time we've been called and there's nothing set!
                cachedDarkModeSupport = validatedDarkModeIsFeasible();
            }
        }
        return cachedDarkModeSupport;
    }

    static private boolean validatedDarkModeIsFeasible() {
        boolean isFeasible;
        try {
            // Both features are required because configureWebView sets both force-dark and the
            // dark strategy; any Throwable from the check counts as unsupported.
            isFeasible = WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY);
        } catch (Throwable t) {
            isFeasible = false;
        }

        // if the last known state does not match the current possible, persist the necessary change
        if (cachedDarkModeSupport == null || isFeasible != cachedDarkModeSupport) {
            cachedDarkModeSupport = isFeasible;
            App.getSharedPreferences().edit()
                    .putBoolean("com.altero.bolt.darkmode_supported", isFeasible)
                    .apply();

        }

        return isFeasible;
    }

    /**
     * Lookup order is the in-memory cache, then the persisted value, then a live check through
     * validatedDefaultUserAgent, which also persists what it finds.
     */
    static public String getDefaultUserAgent() {
        if (cachedDefaultUserAgent == null) {
            if (App.getSharedPreferences().contains("com.altero.bolt.default_user_agent")) {
                cachedDefaultUserAgent = App.getSharedPreferences().getString("com.altero.bolt.default_user_agent", null);
            }

            if (cachedDefaultUserAgent == null) {
                // it's the first time we've been called and there's nothing set!
                cachedDefaultUserAgent = validatedDefaultUserAgent();
            }
        }

        return cachedDefaultUserAgent;
    }

    /**
     * After the first call has filled the cache, later calls return it; the live query repeats
     * only while the cache is still null.
     */
    static public String validatedDefaultUserAgent() {
        // we only run the checks once during the course of one entire application lifecycle...
        if (hasValidatedCachedDefaultUserAgent && cachedDefaultUserAgent != null) {
            return cachedDefaultUserAgent;
        }

        hasValidatedCachedDefaultUserAgent = true;
        String defaultUserAgent;
        try {
            defaultUserAgent = android.webkit.WebSettings.getDefaultUserAgent(App.getContext());
        } catch (Throwable t) {
            // If the system query throws, the literal ??? is cached and persisted as the agent;
            // because the cache is then non-null, later calls in this process return it too.
            defaultUserAgent = "???";
        }

        // if the last known state does not match the current possible, persist the necessary change
        if (cachedDefaultUserAgent == null || !cachedDefaultUserAgent.equals(defaultUserAgent)) {
            cachedDefaultUserAgent = defaultUserAgent;
            App.getSharedPreferences().edit()
                    .putString("com.altero.bolt.default_user_agent", cachedDefaultUserAgent)
                    .apply();

        }

        return defaultUserAgent;
    }
}
