/*
 * Fans analytics activity out to a list of pluggable providers: screen views, named events with
 * string parameters, user dimensions, auth tokens, scroll depth, deeplinks, and provider-supplied
 * views, menu items and script actions. Most track methods build their parameter map through
 * eventDimensions and hand it to sendEvent. eventDimensions layers cached user dimensions, caller
 * parameters, device state, and feed and story details. sendEvent checks the enabled flag and the
 * configured event filter. User info from the auth layer is split into user fields, custom
 * analytics dimensions and custom tags, cached, and pushed to providers when it changes; auth
 * broadcasts trigger these refreshes on the main thread. Providers are expected to be added with
 * addProvider before providersLoaded is called, since that call is what first pushes user info to
 * them.
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.media3.common.MediaItem;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigaudio.domain.MediaItemExtKt;
import com.altero.pugpigaudio.util.TimeUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.net.DownloadMethod;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.altero.pugpigbolt.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Each instance registers an auth broadcast receiver in its constructor, and that receiver's
 * lambda keeps a reference to the instance.
 */
public class AnalyticsDispatcher {

    /**
     * Preference key under which setEnabled persists the user's tracking choice and from which the
     * constructor reads it back.
     */
    private static final String ANALYTICS_TRACKING_ENABLED = "ANALYTICS_TRACKING_ENABLED";

    /**
     * Every fan-out loop walks this list in insertion order, so first-match methods such as
     * openUri and menuItemActionView answer with the earliest provider added that responds.
     */
    private final ArrayList<AnalyticsProvider> providers = new ArrayList<>();
    /**
     * Holds only non-aggregate providers, keyed by the name given to addProvider, so aggregate
     * providers can't be reached by the name-based view and script-action methods. Adding a second
     * provider under an existing name replaces the map entry, while the list keeps both.
     */
    private final HashMap<String, AnalyticsProvider> providerNames = new HashMap<>();
    /**
     * Starts as "unknown", so the first setScreen with any other name counts as a change;
     * screenCategory and several events read it.
     */
    private String currentScreen = "unknown";
    /**
     * Null until the first read from auth; later reads are compared with Objects.equals to skip
     * rebuilds when nothing changed.
     */
    private Map<String, String> userInfo = null;                                        // Cache latest updated UserInfo
    private String authToken = "";                                                      // Cache latest set AuthToken
    /**
     * Custom analytics dimensions taken from user info. Each eventDimensions call copies them as
     * the base of its map, and each rebuild replaces the whole map rather than editing it.
     */
    private Map<String, String> userAnalyticsDimensions = new HashMap<>();
    /**
     * Tags set through setCustomTag. On each rebuild they are copied first, so a tag parsed from
     * user info under the same key overrides the one set here.
     */
    private final Map<String, List<String>> customTags = new HashMap<>();
    /**
     * Checked by sendEvent, setScreen, setUserInfo, setAnalyticsAuthToken and didScroll; openUri,
     * provider views, menu items and script actions don't consult it.
     */
    private boolean enabled;
    /**
     * While this is null, screen changes aren't counted toward the push permission prompt.
     */
    public Push pushDispatcher;

    /**
     * Last raw bot-signal string seen; atomic so concurrent trackBotSignals calls swap and compare
     * it in one step.
     */
    private final AtomicReference<String> lastBotSignals = new AtomicReference<>();

    public AnalyticsDispatcher() {
        super();

        // The persisted choice is used when present; the config default applies only when the key
        // has never been written.
        enabled = new UserDefaults().boolForKeyWithDefault(ANALYTICS_TRACKING_ENABLED, App.getConfig().analyticsTrackingDefault);

        // Initialise user-info and non-provider custom tags
        updateDimensionsFromUserInfoIfNeeded();

        // Load initial auth token
        updateAnalyticsAuthToken();

        // Watch for future auth updates
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // The provider list is still empty here, so the user info and token loaded above are only
        // cached at this point; providers receive them through providersLoaded and later changes.
        // The receiver forwards each broadcast so the cached state is updated on the main thread.
        AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.AuthorisationUpdated, bundle -> onAuthorisationUpdated(mainThreadHandler, bundle));
    }

    private void onAuthorisationUpdated(Handler mainThreadHandler, Bundle bundle) {
        // The extra is compared by reference against the two change constants; any other value,
        // including null, does nothing.
        Object change = bundle.get("type");

        // Refresh userInfo analytics when UserInfo updated
        if (change == Authorisation.ChangeType.userinfo) {
            // Posting rather than calling directly runs the rebuild on the main looper, whatever
            // thread delivered the broadcast.
            mainThreadHandler.post(this::updateDimensionsFromUserInfoIfNeeded);
        }
        // Update auth tokens if the user logs in
        if (change == Authorisation.ChangeType.login) {
            // A login can bring a new third-party token; the update is posted so the cached token
            // is only touched on the main thread.
            mainThreadHandler.post(this::updateAnalyticsAuthToken);
        }
    }

    /**
     * This can be called to notify the provider for a the custom tag has changed
     *
     * @param tag    The custom tag to be updated
     * @param values The new values
     */
    public void setCustomTag(String tag, List<String> values) {
        // Replaces any earlier values for this tag, then rebuilds from the cached user info so
        // providers get the merged tags at once.
        customTags.put(tag, values);
        updateDimensionsFromUserInfo(userInfo);
    }

    /**
     * Call this when additional user info is received from external providers
     * that should also form part of the custom user analytics fields.
     */
    public void refreshProviderUserInfo() {
        // Built fresh on each call, so dimensions a provider stops returning disappear; when two
        // providers return the same key, the one later in the list wins.
        Map<String, String> userInfo = new HashMap<>();

        // Populate `userInfo` with values from all AnalyticsAdditionalUserDimensions providers
        for (AnalyticsProvider provider : providers) {
            if (provider instanceof AnalyticsAdditionalUserDimensions) {
                Map<String, String> providerAnalytics = (((AnalyticsAdditionalUserDimensions) provider).additionalUserDimensions());
                if (providerAnalytics != null) {
                    userInfo.putAll(providerAnalytics);
                }
            }
        }

        // Hands the merged map to the auth layer, then re-reads user info from auth; dimensions
        // are rebuilt only if the value auth returns has changed.
        App.getAuth().providerUserInfo = userInfo;
        updateDimensionsFromUserInfoIfNeeded();
    }

    private void updateDimensionsFromUserInfoIfNeeded() {
        Map<String, String> latestUserInfo = App.getAuth().userInfo();

        // Only perform an update if the value really has changed
        if (!Objects.equals(this.userInfo, latestUserInfo)) {
            // Cached before rebuilding so the next call compares against this value.
            this.userInfo = latestUserInfo;
            updateDimensionsFromUserInfo(latestUserInfo);
        }
    }

    private void updateDimensionsFromUserInfo(Map<String, String> userInfo) {
        // A new map replaces the field; maps already returned by eventDimensions are separate
        // copies and keep their old contents.
        this.userAnalyticsDimensions = new HashMap<>();
        Map<String, String> userAnalyticsDimensionsWithoutCustomTags = new HashMap<>();
        // Works on a copy so tags parsed from user info don't leak into the tags stored by
        // setCustomTag.
        Map<String, List<String>> customTags = new HashMap<>(this.customTags);

        // Convert values in UserInfo to official `user_info` or unofficial `custom_tags` params types
        for (String key : userInfo.keySet()) {
            // A custom_tags value is a comma list. For example "sports, news ,tech" becomes
            // ["sports", "news", "tech"] under the full key, prefix included. A null value becomes
            // "", which splits into one empty tag.
            if (key.startsWith("http://schema.pugpig.com/custom_tags/")) {
                String customTagValuesStr = userInfo.get(key);
                if (customTagValuesStr == null) {
                    customTagValuesStr = "";
                }
                String[] customTagValues = customTagValuesStr.split(",");
                for (int i = 0; i < customTagValues.length; i++) {
                    customTagValues[i] = customTagValues[i].trim();
                }
                customTags.put(key, Arrays.asList(customTagValues));
            } else if (key.startsWith("http://schema.pugpig.com/custom_analytics/")) {
                // Custom analytics keys are not sent through setUserInfo; they are merged into
                // every event's parameters by eventDimensions.
                userAnalyticsDimensions.put(key, userInfo.get(key));
            } else if (key.startsWith("http://schema.pugpig.com/user/")) {
                // Only keys under the user prefix reach the providers' setUserInfo; keys matching
                // none of the three prefixes are dropped.
                userAnalyticsDimensionsWithoutCustomTags.put(key, userInfo.get(key));
            }
        }

        // Push updates down to the providers
        setUserInfo(userAnalyticsDimensionsWithoutCustomTags, customTags);
    }

    /**
     * Call this when a new AuthToken (String) is requested
     */
    public void updateAnalyticsAuthToken() {
        String updatedAuthToken = App.getAuth().activeThirdPartyToken();

        // Only perform an update if the value really has changed
        if (updatedAuthToken != null && !this.authToken.equals(updatedAuthToken)) {
            // A null token is ignored, and because the cache starts as "", an empty token from
            // auth never triggers a push either.
            this.authToken = updatedAuthToken;
            setAnalyticsAuthToken();
        }
    }

    /**
     * Handles the update of the authentication token received from the auth
     * service and passing it to the AnalyticsProvider for the implementation
     */
    public void setAnalyticsAuthToken() {
        if (isEnabled()) {
            for (AnalyticsProvider provider : providers) {
                // Sends the cached token, not a freshly fetched one. When tracking is disabled
                // nothing is sent, and setEnabled does not replay it later.
                if (provider instanceof AnalyticsAuthToken) {
                    ((AnalyticsAuthToken) provider).setAuthToken(authToken);
                }
            }
        }
    }

    // ----------------------------
    // Providers
    // ----------------------------

    public void addProvider(String providerName, AnalyticsProvider provider) {
        // New providers get the current enabled flag but not the cached user info or token; those
        // arrive through providersLoaded, setAnalyticsAuthToken or a later change.
        provider.setEnabled(enabled);
        providers.add(provider);
        if (!provider.isAggregate) {
            providerNames.put(providerName, provider);
        }
    }

    public boolean isBasicConsentEnabled() {
        // True only when at least one provider is registered and consent is switched on in config.
        return (!providers.isEmpty()) && App.getConfig().analyticsConsentEnabled;
    }

    public static String getAppVersion(Context context) {
        // Combines the app version name with a fixed library version and revision and the build
        // number string resource into one label.
        return String.format("%s (Android Bolt %s rev %s (%s))", App.getVersionName(), "5.2.4", "0051152c", context.getString(R.string.bitrise_build_number));
    }

    public void sendEvent(String event, String category, Map<String, String> eventParams) {
        // Public entry without an event type; the type reaches providers as null.
        sendEvent(event, category, null, eventParams);
    }

    void sendEvent(String event, String category, String type, Map<String, String> eventParams) {
        if (isEnabled()) {

            // Check if event has been filtered by configuration
            boolean isFilteredEvent = App.getConfig().filteredAnalyticsEvents.contains(event);

            // Filtered events are withheld only from non-aggregate providers; aggregate providers
            // still get them, and the log line marks them as suppressed. For example, with
            // "BoltLogin" in the filter list, trackLogin reaches aggregate providers only.
            for (AnalyticsProvider provider : providers) {
                if (!isFilteredEvent || provider.isAggregate) {
                    provider.sendEvent(event, category, type, eventParams);
                }
            }
            App.getLog().i("Analytics event: %s%s %s %s %s",
                    isFilteredEvent ? "(suppressed) " : "", event, category, (type == null ? "(null)" : type), eventParams.toString());
        }
    }

    private void setScreen(String screenName, Map<String, String> eventParams, List<String> excludeProviders) {
        // TextUtils.equals treats two nulls as equal. Repeating the current screen name sends
        // nothing and is not counted toward the push prompt.
        if (!TextUtils.equals(this.currentScreen, screenName)) {
            this.currentScreen = screenName;
            // Counted before the enabled check, so screen views count toward the prompt even while
            // tracking is off.
            countScreenForPushRequest();

            if (isEnabled()) {

                for (AnalyticsProvider provider : providers) {
                    // Exclusion matches the provider's simple class name. A story whose exclusion
                    // list holds one provider's class name skips only that provider for this view.
                    if (excludeProviders != null && excludeProviders.contains(provider.getClass().getSimpleName())) {
                        continue;
                    }
                    provider.setScreen(screenName, eventParams);
                }

                App.getLog().i("Analytics screen: %s %s", screenName, eventParams.toString());
            }
        }
    }

    private void countScreenForPushRequest() {
        // Needs a dispatcher and a BaseActivity in the foreground, because the permission request
        // is made against that activity.
        if (pushDispatcher != null && App.foregroundActivity() instanceof BaseActivity) {
            final UserDefaults userDefaults = new UserDefaults();
            if (userDefaults.boolForKey("BoltOnboardingCompleted")) {
                // Ask for push permission once the third page view after onboarding is reached
                int newPageViewCount = userDefaults.intForKey("BOLT-6931") + 1;
                // Counting starts only after the onboarding flag is set. The counter is persisted
                // and synchronized at once, so it survives restarts.
                userDefaults.setInt(newPageViewCount, "BOLT-6931");
                userDefaults.synchronize();
                // Uses equality rather than >=, so the prompt is requested once, on the third
                // counted screen; later views push the count past 3 without asking again.
                if (newPageViewCount == 3) {
                    pushDispatcher.requestPermission((BaseActivity) App.foregroundActivity());
                }
            }
        }
    }

    /**
     * Should be called when all providers have been successfully loaded and added
     * as analytics providers to pass the user information to these providers.
     */
    public void providersLoaded() {
        // Must run after the last addProvider, since refreshProviderUserInfo only queries
        // providers already in the list.
        refreshProviderUserInfo();
    }

    private void setUserInfo(Map<String, String> userInfo, Map<String, List<String>> customTags) {
        if (isEnabled()) {
            // Built lazily on the first aggregate provider and then shared by every aggregate
            // provider in this call.
            Map<String, String> approvedUserInfo = null;
            for (AnalyticsProvider provider : providers) {
                if (provider.isAggregate) {
                    if (approvedUserInfo == null) {
                        approvedUserInfo = new HashMap<>();

                        // Aggregate providers only receive the user id, when one is set
                        String userId = userInfo.get("http://schema.pugpig.com/user/id");
                        // A missing or empty id leaves the aggregate map empty. Custom tags go
                        // unfiltered to both kinds of provider.
                        if (!TextUtils.isEmpty(userId)) {
                            approvedUserInfo.put("http://schema.pugpig.com/user/id", userId);
                        }
                    }
                    provider.setUserInfo(approvedUserInfo, customTags);
                } else {
                    provider.setUserInfo(userInfo, customTags);
                }
            }

            App.getLog().i("Analytics custom analytics:%s, custom tags:%s", userInfo.toString(), customTags.toString());
        }
    }

    // ---------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------

    /**
     * Scroll depths
     */
    public void didScroll(Point contentOffset, Size contentSize) {
        if (isEnabled()) {
            for (AnalyticsProvider provider : providers) {
                // Offset and size are passed through unchanged to each scroll-depth provider; no
                // throttling or rounding happens here.
                if (provider instanceof AnalyticsScrollDepthTracking) {
                    ((AnalyticsScrollDepthTracking) provider).didScroll(contentOffset, contentSize);
                }
            }
        }
    }

    /**
     * Open PugpigScheme uri in all deeplink handler providers
     *
     * @param uri Uri to open
     * @return true if Uri has been opened by a provider
     */
    public boolean openUri(Context context, Uri uri) {
        // Not gated by the enabled flag. Stops at the first provider that reports it opened the
        // uri; returns false when none does or no providers are registered.
        for (AnalyticsProvider provider : providers) {
            if (provider instanceof DeeplinkHandler) {
                if (((DeeplinkHandler) provider).openUri(context, uri)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------
    // ThirdPartyViewHandler implementation
    // ---------------------------------------------------------------

    public ViewGroup requestProviderView(Context context, String providerName, JSONObject params) {
        // Null when the name is unknown, belongs to an aggregate provider, or the provider doesn't
        // implement ThirdPartyViewHandler.
        AnalyticsProvider provider = providerNames.get(providerName);
        if (provider instanceof ThirdPartyViewHandler) {
            return ((ThirdPartyViewHandler) provider).requestProviderView(context, params);
        }
        return null;
    }

    public void hideProviderViewTitle(String providerName, View view, boolean hide) {
        AnalyticsProvider provider = providerNames.get(providerName);
        if ((provider instanceof ThirdPartyViewHandler) && (view instanceof ViewGroup)) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final ThirdPartyViewHandler viewHandler = (ThirdPartyViewHandler) provider;
            // Only direct children of the view are handed to the provider; deeper descendants
            // aren't visited by this loop.
            for (int i = 0; i< viewGroup.getChildCount(); i++) {
                viewHandler.hideProviderViewTitle(viewGroup.getChildAt(i), hide);
            }
        }
    }

    // ---------------------------------------------------------------
    // ThirdPartyScriptActionHandler implementation
    // ---------------------------------------------------------------

    public List<String> actionProviderNames() {
        // The order follows HashMap key iteration, not the order in which providers were added,
        // and aggregate providers never appear.
        List<String> providerNames = new ArrayList<>();
        for (String providerName : this.providerNames.keySet()) {
            AnalyticsProvider provider = this.providerNames.get(providerName);
            if (provider instanceof ThirdPartyScriptActionHandler) {
                providerNames.add(providerName);
            }
        }
        return providerNames;
    }

    public boolean runScriptAction(String providerName, JSONObject params, WebView webView, String callbackName) {
        AnalyticsProvider provider = providerNames.get(providerName);
        if (provider instanceof ThirdPartyScriptActionHandler) {
            // The weak reference lets the WebView be collected if the provider answers late. The
            // return value is the provider's own; it is false when the name maps to no
            // script-action provider.
            final WeakReference<WebView> webViewWeakReference = new WeakReference<>(webView);
            return ((ThirdPartyScriptActionHandler) provider).runScriptAction(params, result -> runScriptActionCallback(callbackName, webViewWeakReference, result));
        }
        return false;
    }

    static void runScriptActionCallback(String callbackName, WeakReference<WebView> webViewWeakReference, final String result) {
        // The result is dropped when there is no callback name or the WebView has already been
        // collected. Otherwise it is handed to the main thread, where the view is checked again
        // because it may go away in between.
        if (TextUtils.isEmpty(callbackName) || (webViewWeakReference.get() == null)) {
            return;
        }

        // Ensure all callbacks run on the main thread
        App.runOnMainThread(() -> evaluateScriptAction(webViewWeakReference, callbackName, result));
    }

    static void evaluateScriptAction(WeakReference<WebView> webViewWeakReference, String callbackName, final String result) {
        WebView webView = webViewWeakReference.get();
        // A WebView that has been detached from its parent is skipped as well as a collected one.
        if ((webView != null) && (webView.getParent() != null)) {
            // The result is inserted verbatim as the JavaScript argument, so it must already be a
            // valid expression. For example, callback "onDone" with result {"ok":true} runs
            // onDone({"ok":true}).
            webView.evaluateJavascript(String.format("%s(%s)", callbackName, result), null);
        }
    }

    // ---------------------------------------------------------------
    // ThirdPartyMenuItemActionViewProvider implementation
    // ---------------------------------------------------------------

    public View menuItemActionView(Context context, BoltConfig.CustomTab.ToolbarIcon.Type type, String name) {
        // Returns the first non-null view in provider order, or null when no provider supplies
        // one.
        for (AnalyticsProvider provider : providers) {
            if (provider instanceof ThirdPartyMenuItemActionViewProvider) {
                View view = ((ThirdPartyMenuItemActionViewProvider)provider).menuItemActionView(context, type, name);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------
    // Tracking methods
    // ---------------------------------------------------------------

    public void setScreen(String screenName) {
        // Every setScreen overload funnels into the private setScreen, so deduplication and
        // push-prompt counting apply to all of them.
        setScreen(screenName, eventDimensions(null, null, null, null), null);
    }

    public void setScreen(String screenName, Story story, Map<String, String> additionalParams) {
        // The story's exclusion list decides which providers skip this view; a null story excludes
        // none.
        setScreen(screenName, eventDimensions(null, story, null, additionalParams), story != null ? story.getExcludePageviewFromProviders() : null);
    }

    public void setScreen(String screenName, String pugpigURL, Map<String, String> additionalParams) {
        // pugpigURL is put first, so an entry with the same key in additionalParams replaces it.
        final Map<String, String> params = Analytics.AnalyticsParamsMap.of("pugpigURL", pugpigURL);
        if (additionalParams != null) {
            params.putAll(additionalParams);
        }
        setScreen(screenName, eventDimensions(null, null, null, params), null);
    }

    public void setScreen(String screenName, FeedReference feedRef, String feedId, Story story, String tabGroup, String filterGroup) {
        // Uses the full eventDimensions form so the feed reference, tab group and filter group are
        // reported too.
        setScreen(screenName, eventDimensions(feedRef, feedId, story, null, null, tabGroup, filterGroup), story != null ? story.getExcludePageviewFromProviders(): null);
    }

    public void trackAnalyticsTrackingToggled(boolean isOn) {
        // The toggle state is sent as "YES" or "NO".
        sendEvent("BoltTrackingToggled", screenCategory(), "pugpigToggleState", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigToggleState", stringFromBoolean(isOn))));
    }

    public void trackScrollDepth(String scrollDepth, Story story) {
        sendEvent("BoltScroll", "/ArticleView", "pugpigScrollDepth", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigScrollDepth", scrollDepth)));
    }

    public void trackSendJSONAnalyticsEvent(JSONObject payload, Story story, String overrideEvent, String overrideCategory) {
        AnalyticsDispatcherExtKt.trackSendJSONAnalyticsEvent(this, payload, story, overrideEvent, overrideCategory);
    }

    public void trackThirdPartyEvent(String eventName, String category, String type, Map<String, String> eventParams) {
        sendEvent(eventName, category, type, eventDimensions(null, null, null, eventParams));
    }

    public void trackExternalLinkOpened(String url, String category, Story story, Integer index, String tabGroup, String filterGroup) {
        // Unlike most callers, this passes the story together with an explicit index, which takes
        // priority over the story's own timeline position.
        sendEvent("BoltExternalLinkOpened", category, "pugpigDestinationURL", eventDimensions(null, null, story, index, Analytics.AnalyticsParamsMap.of("pugpigDestinationURL", url), tabGroup, filterGroup));
    }

    public void trackEditionAutoArchived(String feedId) {
        // The category is fixed to "Internal" rather than derived from the current screen.
        sendEvent("BoltEditionAutoArchived", "Internal", eventDimensions(feedId, null, null, null));
    }

    public void trackEditionDeleted(String feedId) {
        sendEvent("BoltEditionDeleted", screenCategory(), eventDimensions(feedId, null, null, null));
    }

    public void trackDownloadStarted(String feedId, DownloadMethod downloadMethod, String triggerMethod) {
        // The trigger method becomes the event category, while the download method's enum name
        // goes in as the typed parameter.
        sendEvent("BoltDownloadStarted", triggerMethod, "pugpigTriggerMethod", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", downloadMethod.name())));
    }

    public void trackDownloadCompleted(String feedId, DownloadMethod downloadMethod, long byteCount, int assetsToDownload, int assetsDownloaded, int assetsNotModified, String triggerMethod) {
        // Byte and asset counts are sent as decimal strings; the failure variant below adds the
        // error message under pugpigError.
        sendEvent("BoltDownloadCompleted", triggerMethod, "pugpigTriggerMethod", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", downloadMethod.name(), "pugpigDownloadSize", Long.toString(byteCount), "pugpigDownloadAssetsCount", Integer.toString(assetsToDownload), "pugpigDownloadAssetsDownloaded", Integer.toString(assetsDownloaded), "pugpigDownloadAssetsNotModified", Integer.toString(assetsNotModified))));
    }

    public void trackDownloadFailed(String feedId, DownloadMethod downloadMethod, long byteCount, int assetsToDownload, int assetsDownloaded, int assetsNotModified, String triggerMethod, String errorMessage) {
        sendEvent("BoltDownloadFailed", triggerMethod, "pugpigTriggerMethod", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", downloadMethod.name(), "pugpigDownloadSize", Long.toString(byteCount), "pugpigDownloadAssetsCount", Integer.toString(assetsToDownload), "pugpigDownloadAssetsDownloaded", Integer.toString(assetsDownloaded), "pugpigDownloadAssetsNotModified", Integer.toString(assetsNotModified), "pugpigError", errorMessage)));
    }

    public void trackEditionDownloadCancelled(String feedId) {
        sendEvent("BoltEditionDownloadCancelled", screenCategory(), eventDimensions(feedId, null, null, null));
    }

    public void trackDeleteAllEditions() {
        sendEvent("BoltDeleteAllEditions", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackHotspotTapped(Story story, String url) {
        sendEvent("BoltHotspotTapped", screenCategory(), "pugpigHotspotURL", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigHotspotURL", url)));
    }

    public void trackShareOpened(String feedId, Story story, Integer index, String location) {
        sendEvent("BoltShareOpened", screenCategory(), "pugpigTriggerMethod", eventDimensions(feedId, story, index, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", location)));
    }

    public void trackShare(String feedId, Story story, Integer index, String type) {
        sendEvent("BoltShare", screenCategory(), "pugpigShareType", eventDimensions(feedId, story, index, Analytics.AnalyticsParamsMap.of("pugpigShareType", type)));
    }

    public void trackSave(Story story, Integer index) {
        // Stories with no feed id of their own are attributed to the saved-stories feed, so the
        // edition fields resolve to that feed.
        String feedId = !TextUtils.isEmpty(story.getFeedId()) ? story.getFeedId() : StoryManager.getSavedFeedId();
        sendEvent("BoltSave", screenCategory(), eventDimensions(feedId, story, index, null));
    }

    public void trackUnsave(Story story, Integer index) {
        String feedId = !TextUtils.isEmpty(story.getFeedId()) ? story.getFeedId() : StoryManager.getSavedFeedId();
        sendEvent("BoltUnsave", screenCategory(), eventDimensions(feedId, story, index, null));
    }

    public void trackSinglePurchaseSelected(String sku, Story story) {
        sendEvent("BoltSinglePurchaseSelected", screenCategory(), "pugpigProductSKU", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigProductSKU", sku)));
    }

    public void trackSinglePurchase(String sku, String currencyCode, double price, String transactionId, String provider) {
        final Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigProductSKU", sku, "internalStoreProvider", provider,
                "internalPriceAmount", Double.toString(price), "internalPriceCurrency", currencyCode, "internalTransactionId", transactionId));
        sendEvent("BoltSinglePurchase", screenCategory(), "pugpigProductSKU", params);
    }

    public void trackSubscriptionClicked() {
        final Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionClicked", screenCategory(), params);
    }

    public void trackSubscriptionChosen(String sku) {
        final Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSubscriptionID", sku, "pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionChosen", screenCategory(), "pugpigSubscriptionID", params);
    }

    public void trackSubscriptionDismissed() {
        final Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionDismissed", screenCategory(), params);
    }

    public void trackSubscriptionPurchase(String sku, String currencyCode, double price, String transactionId, String provider) {
        final Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSubscriptionID", sku, "internalStoreProvider", provider,
                "internalPriceAmount", Double.toString(price), "internalPriceCurrency", currencyCode, "internalTransactionId", transactionId,
                "pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionPurchase", screenCategory(), "pugpigSubscriptionID", params);
    }

    public void trackSubscriptionLinkDisplayed() {
        String screenCategory = "/Account/AppStorePurchases";
        // The category is fixed to the purchases screen, and the raw current screen name is
        // reported separately as pugpigScreenName.
        Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", currentScreen));
        sendEvent("BoltSubscriptionLinkDisplayed", screenCategory, params);
    }

    public void trackSubscriptionLinkTapped(String linkSource) {
        String screenCategory = "/Account/AppStorePurchases";
        Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSubscriptionLinkSource", linkSource, "pugpigScreenName", currentScreen));
        sendEvent("BoltSubscriptionLinkTapped", screenCategory, "pugpigSubscriptionLinkSource", params);
    }

    public void trackSubscriptionLinkDismissed() {
        String screenCategory = "/Account/AppStorePurchases";
        Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", currentScreen));
        sendEvent("BoltSubscriptionLinkDismissed", screenCategory, params);
    }

    public void trackSubscriptionLinked(String error) {
        String screenCategory = "/Account/AppStorePurchases";
        Map<String, String> params = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigError", error));
        sendEvent("BoltSubscriptionLinked", screenCategory, params);
    }

    public void trackPaywallActionTapped(Story story) {
        sendEvent("BoltPaywallActionTapped", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackMeteredDisplayShown(Story story, int limitCount) {
        // The page index comes from the story's timeline position; a null story sends no index.
        sendEvent("BoltMeterDisplayShown", screenCategory(), "pugpigLimitCount", eventDimensions(null, story, story != null ? story.indexInTimeline : null, Analytics.AnalyticsParamsMap.of("pugpigLimitCount", String.valueOf(limitCount))));
    }

    public void trackMeterDisplayTapped(Story story) {
        sendEvent("BoltMeterDisplayTapped", screenCategory(), eventDimensions(null, story, story != null ? story.indexInTimeline : null, null));
    }

    public void trackPaywallDisplayed(Story story, String tabGroup, String filterGroup) {
        sendEvent("BoltPaywallDisplayed", screenCategory(), eventDimensions(null, null, story, null, null, tabGroup, filterGroup));
    }

    public void trackPaywallDismissed(Story story) {
        sendEvent("BoltPaywallDismissed", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackLoginSelected(Story story, String pugpigSource) {
        sendEvent("BoltLoginSelected", screenCategory(), "pugpigSource", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigSource", pugpigSource)));
    }

    public void trackSwipeForward(Story story) {
        if (story != null) {
            // A null story sends nothing; the destination URL and feed id are taken from the story
            // itself.
            trackSwipeForward(screenCategory(), story.getAbsoluteUrl(), story.getFeedId(), story, story.indexInTimeline);
        }
    }

    public void trackSwipeForward(String screenCategory, String pugpigDestinationURL, String feedId, Story storyDestination, Integer index) {
        sendEvent("BoltSwipeForward", screenCategory, "pugpigDestinationURL", eventDimensions(feedId, storyDestination, index, Analytics.AnalyticsParamsMap.of("pugpigDestinationURL", pugpigDestinationURL)));
    }

    public void trackSwipeBackward(Story story) {
        if (story != null) {
            trackSwipeBackward(screenCategory(), story.getAbsoluteUrl(), story.getFeedId(), story, story.indexInTimeline);
        }
    }

    public void trackSwipeBackward(String screenCategory, String pugpigDestinationURL, String feedId, Story storyDestination, Integer index) {
        sendEvent("BoltSwipeBackward", screenCategory, "pugpigDestinationURL", eventDimensions(feedId, storyDestination, index, Analytics.AnalyticsParamsMap.of("pugpigDestinationURL", pugpigDestinationURL)));
    }

    public void trackAlternateButtonTapped(Story story) {
        sendEvent("BoltPDFThumbnailTapped", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackLogin() {
        sendEvent("BoltLogin", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackLoginFailed(AuthError error) {
        String pugpigError = null;
        // Maps known auth error codes to fixed names; any other code leaves pugpigError null.
        switch (error.code()) {
            case -1:
                pugpigError = "KGAuthErrorUnknown";
                break;
            case -2:
                pugpigError = "KGAuthErrorNetworkFailure";
                break;
            case -7:
                pugpigError = "KGAuthErrorSignIn";
                break;
            case -4:
                pugpigError = "KGAuthErrorSubscriptionExpired";
                break;
            case -9:
                pugpigError = "KGAuthErrorNoInternetConnection";
                break;
        }
        sendEvent("BoltLoginFailed", screenCategory(), eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigError", pugpigError)));
    }

    public void trackLoginDismissed() {
        sendEvent("BoltLoginDismissed", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackLogout() {
        sendEvent("BoltLogout", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackScrubberOpen(String feedId) {
        sendEvent("BoltScrubberOpen", "Scrubber", eventDimensions(feedId, null, null, null));
    }

    public void trackScrubberClose(String feedId) {
        sendEvent("BoltScrubberClose", "Scrubber", eventDimensions(feedId, null, null, null));
    }

    public void trackScrubberItemSelected(Story story, int index) {
        sendEvent("BoltScrubberItemSelected", "Scrubber", "pugpigPageNumber", eventDimensions(null, story, index, Analytics.AnalyticsParamsMap.of("pugpigPageNumber", String.valueOf(index))));
    }

    public void trackScrubberSectionSelected(String section, String feedId) {
        sendEvent("BoltScrubberSectionSelected", "Scrubber", "pugpigSection", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigSection", section)));
    }

    public void trackOnboardingActionTapped(String onboardingScreenName) {
        sendEvent("BoltOnboardingActionTapped", screenCategory(), "pugpigScreenName", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", onboardingScreenName)));
    }

    public void trackOnboardingCompleted(String onboardingScreenName) {
        sendEvent("BoltOnboardingCompleted", screenCategory(), "pugpigScreenName", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", onboardingScreenName)));
    }

    public void trackOnboardingSkipped(String onboardingScreenName) {
        sendEvent("BoltOnboardingSkipped", screenCategory(), "pugpigScreenName", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", onboardingScreenName)));
    }

    public void trackSplashScreenDisplayed() {
        sendEvent("BoltSplashScreenDisplayed", "App", eventDimensions(null, null, null, null));
    }

    public void trackStorefrontFilterTapped(String filterLabel, String tabGroup, String previousFilter) {
        sendEvent("BoltStorefrontFilterTapped", screenCategory(), "pugpigFilter", eventDimensions(null, null, null, null, Analytics.AnalyticsParamsMap.of("pugpigFilter", filterLabel), tabGroup, previousFilter));
    }

    public void trackTabBarTapped(String tab) {
        sendEvent("BoltTabTapped", screenCategory(), "pugpigTabKey", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigTabKey", tab)));
    }

    public void trackTimelinePickerTapped(String timelineName, String feedId, String screenCategory, String previousFeedId, String tabGroup, String filterGroup) {
        Map<String, String> eventParams = Analytics.AnalyticsParamsMap.of("pugpigTimelineName", timelineName);
        eventParams.putAll(eventDimensions(null, feedId, null, null, null, tabGroup, filterGroup));
        // The inner map holds the timeline name plus full dimensions for the new feedId, and
        // becomes the additional params for previousFeedId. Edition fields put later win, so
        // switching from feed A to feed B reports A's edition fields when A resolves. When
        // previousFeedId is null, B's fields from the inner map remain.
        sendEvent("BoltTimelinePickerTapped", screenCategory, "pugpigTimelineName", eventDimensions(null, previousFeedId, null, null, eventParams, tabGroup, filterGroup));
    }

    public void trackSettingsItemSelected(String itemSelected, String pageName) {
        Map<String, String> params = Analytics.AnalyticsParamsMap.of("pugpigItemSelected", itemSelected, "pugpigPageName", pageName);
        sendEvent("BoltSettingsSelected", screenCategory(), "pugpigItemSelected", eventDimensions(null, null, null, params));
    }

    public void trackAudioPlay(MediaItem mediaItem, long currentPosition, long totalDuration) {
        // Audio events take their parameters from mediaDimensions, and the track name is the typed
        // parameter.
        sendEvent("BoltAudioPlay", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, totalDuration));
    }

    public void trackAudioStartedPlaying(MediaItem mediaItem, long currentPosition, long totalDuration) {
        sendEvent("BoltAudioStartedPlaying", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, totalDuration));
    }

    public void trackAudioPause(MediaItem mediaItem, long currentPosition, long totalDuration) {
        sendEvent("BoltAudioPause", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, totalDuration));
    }

    public void trackAudioSkipForward(MediaItem mediaItem, long currentPosition, long totalDuration) {
        sendEvent("BoltAudioSkipForward", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, totalDuration));
    }

    public void trackAudioSkipBack(MediaItem mediaItem, long currentPosition, long totalDuration) {
        sendEvent("BoltAudioSkipBack", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, totalDuration));
    }

    public void trackAudioSeekForward15(MediaItem mediaItem, long currentPosition) {
        // Passing 0 makes the total-seconds field present. It uses the item's own duration, or 0
        // when the item reports -1.
        sendEvent("BoltAudioSeekForward15", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, 0L));
    }

    public void trackAudioSeekBack15(MediaItem mediaItem, long currentPosition) {
        sendEvent("BoltAudioSeekBack15", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, 0L));
    }

    public void trackAudioClear() {
        sendEvent("BoltAudioClear", "AudioPlayer", eventDimensions(null, null, null, null));
    }

    public void trackAudioOfflineToggle(boolean isOn) {
        sendEvent("BoltAudioOfflineToggle", "AudioPlayer", "pugpigToggleState", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigToggleState", stringFromBoolean(isOn))));
    }

    /**
     * The total falls back to this position only when the media item reports -1 for its own
     * duration.
     */
    public void trackAudioTrackComplete(MediaItem mediaItem, long currentPosition) {
        // If the tracks is complete then totalDuration == currentPosition
        sendEvent("BoltAudioTrackComplete", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, currentPosition, currentPosition));
    }

    public void trackAudioPlayerAppear() {
        // Goes through the private setScreen, so reopening the player while it is already the
        // current screen sends nothing.
        setScreen("/AudioPlayer", eventDimensions(null, null, null, null), null);
    }

    public void trackAudioPlayNext(MediaItem mediaItem, long totalDuration) {
        // The position is null, so no elapsed-seconds field is added.
        sendEvent("BoltAudioPlayNext", "AudioPlayer", "pugpigTrackName", mediaDimensions(mediaItem, null, totalDuration));
    }

    public void trackAudioAddToQueue(MediaItem mediaItem, int queuedTracks) {
        // mediaDimensions returns a new HashMap, so extra keys can be added without touching
        // shared state.
        final Map<String, String> params = mediaDimensions(mediaItem);
        params.put("pugpigQueuedTracks", String.valueOf(queuedTracks));
        sendEvent("BoltAudioAddToQueue", "AudioPlayer", "pugpigTrackName", params);
    }

    public void trackAudioGoToQueue(MediaItem mediaItem, int queuedTracks) {
        final Map<String, String> params = mediaDimensions(mediaItem);
        params.put("pugpigQueuedTracks", String.valueOf(queuedTracks));
        sendEvent("BoltAudioGoToQueue", "AudioPlayer", "pugpigTrackName", params);
    }

    public void trackAudioSpeedChanged(float speed, MediaItem mediaItem) {
        // Both branches return a new HashMap, so adding the speed is allowed either way.
        Map<String, String> params = mediaItem == null ? eventDimensions(null, null, null, null) : mediaDimensions(mediaItem);
        params.put("pugpigAudioSpeed", Float.toString(speed));
        sendEvent("BoltAudioSpeedChanged", "AudioPlayer", "pugpigAudioSpeed", params);
    }

    public void trackAudioDismiss(String dismissMethod) {
        sendEvent("BoltAudioDismiss", "AudioPlayer", "pugpigDismissMethod", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigDismissMethod", dismissMethod)));
    }

    public void trackAudioDownloadTapped(MediaItem mediaItem, long totalDuration, String triggerMethod) {
        // The trigger method is added after mediaDimensions and so replaces any
        // pugpigTriggerMethod already in the map.
        Map<String, String> params = mediaDimensions(mediaItem, null, totalDuration);
        params.put("pugpigTriggerMethod", triggerMethod);
        sendEvent("BoltAudioDownloadTapped", "AudioPlayer", "pugpigTrackName", params);
    }

    public void trackTimelinePullToRefresh(FeedReference feedRef, String tabGroup, String filterGroup) {
        sendEvent("BoltTimelinePullToRefresh", screenCategory(), eventDimensions(feedRef, null, null, null, null, tabGroup, filterGroup));
    }

    public void trackToolbarIconTapped(String url) {
        sendEvent("BoltToolbarIconTapped", screenCategory(), "pugpigURL", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigURL", url)));
    }

    public void trackNotificationStatusChange(String status) {
        sendEvent("BoltNotificationStatusChange", "PushNotification", "pugpigNotificationStatus", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigNotificationStatus", status)));
    }

    public void trackNotificationOpen(String campaign) {
        sendEvent("BoltNotificationOpen", "PushNotification", "pugpigCampaign", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigCampaign", campaign)));
    }

    public void trackLaunchedWithURL(String url) {
        sendEvent("BoltLaunchedWithURL", "App", "pugpigURL", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigURL", url)));
    }

    public void trackTimelineSetChosen(String timelineSetId) {
        final Map<String, String> eventParams = eventDimensions(null, null, null, null);
        // Put after eventDimensions, so this id replaces the first-timeline-set value that
        // eventDimensions filled in.
        eventParams.put("pugpigCollectionSet", timelineSetId);
        sendEvent("BoltTimelineSetChosen", screenCategory(), eventParams);
    }

    public void trackVoucherRedemptionSuccess(String voucherCode) {
        sendEvent("BoltVoucherRedemptionSuccess", screenCategory(), "pugpigVoucherCode", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigVoucherCode", voucherCode)));
    }

    public void trackVoucherRedemptionFail(String voucherCode) {
        sendEvent("BoltVoucherRedemptionFail", screenCategory(), "pugpigVoucherCode", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigVoucherCode", voucherCode)));
    }

    public void trackTextResize(double textSize) {
        sendEvent("BoltTextResize", screenCategory(), "pugpigTextSize", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigTextSize", Double.toString(textSize))));
    }

    public void trackTextSizeAdjustmentBegan() {
        sendEvent("BoltTextResizeBegan", screenCategory(), "pugpigTextSize", eventDimensions(null, null, null, null));
    }

    // percent is the chosen size against the normal one, e.g. 120; it is sent as a fraction (1.2).
    public void trackTextSizeAdjusted(int percent) {
        trackTextResize(percent / 100.0);
    }

    public void trackDarkModeToggle() {
        // No extra parameter is passed; pugpigAppearance is already set by eventDimensions from
        // the dark mode setting at the time of the call.
        sendEvent("BoltDarkModeToggle", screenCategory(), "pugpigAppearance", eventDimensions(null, null, null, null));
    }

    public void trackSpreadModeToggle(String spreadMode) {
        sendEvent("BoltSpreadModeToggle", screenCategory(), "pugpigSpreadMode", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSpreadMode", spreadMode)));
    }

    public void trackAppFirstOpen() {
        sendEvent("BoltAppFirstOpen", "App", eventDimensions(null, null, null, null));
    }

    public void trackBotSignals(String pugpigBotSignalsRaw) {
        if ((pugpigBotSignalsRaw == null) || pugpigBotSignalsRaw.isEmpty()) {
            return;
        }

        // Only log bot signals if they have changed since the previous call
        String storedBotSignalsRaw = lastBotSignals.getAndSet(pugpigBotSignalsRaw);
        // getAndSet stores the new string before comparing, so a repeat of the previous string is
        // ignored. Null or empty input returns earlier and leaves the stored value untouched.
        if (pugpigBotSignalsRaw.equals(storedBotSignalsRaw)) {
            return;
        }

        String[] signals = pugpigBotSignalsRaw.split(";");
        Map<String, String> result = new HashMap<>();
        for (String signal: signals) {
            // Splits at the first '=', so "analyzed=true;name=A=B" gives analyzed→true and
            // name→A=B. Segments with no '=' or an empty key are skipped, and a repeated key keeps
            // its last value.
            int equalIndex = signal.indexOf('=');

            if (equalIndex > 0) {
                result.put(signal.substring(0, equalIndex), signal.substring(equalIndex + 1));
            }
        }

        // Keys missing from the raw string give null values here; the raw string itself is always
        // included.
        Map<String, String> eventParams = Analytics.AnalyticsParamsMap.of(
            "pugpigBotAnalyzed",     result.get("analyzed"),
            "pugpigBotVerified",     result.get("verified"),
            "pugpigBotName",         result.get("name"),
            "pugpigBotCategory",     result.get("category"),
            "pugpigBotSignalsRaw",   pugpigBotSignalsRaw
        );

        // Always add user info as it will be useful identifying who is logging these events
        sendEvent("BoltBotSignals", "Internal", null, eventDimensions(null, null, null, eventParams));
    }

    public void trackAppUpdated() {
        sendEvent("BoltAppUpdated", "App", eventDimensions(null, null, null, null));
    }

    public void trackRenewStarted() {
        sendEvent("BoltRenewStarted", "Internal", eventDimensions(null, null, null, null));
    }

    public void trackRenewCompleted() {
        sendEvent("BoltRenewCompleted", "Internal", eventDimensions(null, null, null, null));
    }

    public void trackRenewFailed(String fetchType, String fetchError) {
        // Joins the fetch type and error, so "Feed" and "timeout" give "FeedError: timeout".
        sendEvent("BoltRenewFailed", "Internal", "pugpigError", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigError", String.format("%sError: %s", fetchType, fetchError))));
    }

    public void trackTooltipDisplayed(String tooltipId) {
        // The tooltip title is looked up by a resource name built from the id, so id "save" reads
        // "tooltip_save_title".
        sendEvent("BoltTooltipDisplayed", screenCategory(), "pugpigTooltipID", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigTooltipID", tooltipId, "pugpigTooltipTitle", StringUtils.getNamedLocalisableString(String.format("tooltip_%s_title", tooltipId)), "pugpigScreenName", currentScreen)));
    }

    public void trackTooltipDismissed(String tooltipId, boolean tapToDismiss) {
        // Anything other than a tap on the tooltip itself is reported as "tap_outside".
        String dismissMethod = tapToDismiss ? "tap_to_dismiss" : "tap_outside";
        sendEvent("BoltTooltipDismissed", screenCategory(), "pugpigTooltipID", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigTooltipID", tooltipId, "pugpigTooltipTitle", StringUtils.getNamedLocalisableString(String.format("tooltip_%s_title", tooltipId)), "pugpigDismissMethod", dismissMethod, "pugpigScreenName", currentScreen)));
    }

    public void trackToastDisplayed(String toastType) {
        sendEvent("BoltToastDisplayed", "App", "pugpigToastType", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigToastType", toastType, "pugpigScreenName", currentScreen)));
    }
    public void trackToastDismissed(String toastType, boolean tapToDismiss) {
        // A toast not dismissed by a tap is reported as "auto".
        String dismissMethod = tapToDismiss ? "tap_to_dismiss" : "auto";
        sendEvent("BoltToastDismissed", "App", "pugpigToastType", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigToastType", toastType, "pugpigDismissMethod", dismissMethod, "pugpigScreenName", currentScreen)));
    }

    public void trackToastInteracted(String toastType) {
        sendEvent("BoltToastInteracted", "App", "pugpigToastType", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigToastType", toastType, "pugpigScreenName", currentScreen)));
    }

    public void trackDiagnosticCacheEmpty(long cacheSize, int fileCount, int dirCount) {
        sendEvent("BoltDiagnosticCacheEmpty", "Internal", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigCacheSize", String.valueOf(cacheSize), "pugpigCacheFileCount", String.valueOf(fileCount), "pugpigCacheDirCount", String.valueOf(dirCount))));
    }

    // ---------------------------------------------------------------
    // Utils
    // ---------------------------------------------------------------

    public String screenCategory() {
        // Article screens are matched anywhere in the name, the others only as a prefix.
        // "/Edition/ArticleView" gives "/ArticleView", "/Onboarding/Page2" gives "/Onboarding",
        // and any unmatched name is returned unchanged.
        if (currentScreen == null) {
            return "";
        } else if (currentScreen.contains("/ArticleView")) {
            return "/ArticleView";
        } else if (currentScreen.startsWith("/Onboarding")) {
            return "/Onboarding";
        } else if (currentScreen.startsWith("/Account/AppStorePurchases")) {
            return "/Account/AppStorePurchases";
        } else if (currentScreen.startsWith("/Account/Subscribe")) {
            return "/Account/Subscribe";
        } else {
            return currentScreen;
        }
    }

    /**
     * A null object yields an empty map. optString turns non-string values into text and missing
     * values into "", and empty values are left out.
     */
    static Map<String, String> dimensionsFromJSONObject(JSONObject params) {
        Map<String, String> eventParams = new HashMap<>();

        if (params != null) {
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();

                String value = params.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    eventParams.put(key, value);
                }
            }
        }

        return eventParams;
    }

    // ---------------------------------------------------------------
    // Utility methods
    // ---------------------------------------------------------------

    private Map<String, String> mediaDimensions(MediaItem mediaItem) {
        return mediaDimensions(mediaItem,null, null);
    }

    private Map<String, String> mediaDimensions(MediaItem mediaItem, Long currentPosition, Long totalDuration) {
        // The story may be null, in which case only user, device and feed-free dimensions are
        // included.
        final Story story = MediaItemExtKt.getStory(mediaItem);
        final Map<String, String> params = new HashMap<>(eventDimensions(null, story, story != null ? story.indexInTimeline : null, null));

        if (totalDuration != null) {
            long duration = MediaItemExtKt.getDuration(mediaItem);
            // When the item reports -1, the caller's millisecond total is rounded to seconds, so
            // 125400 ms becomes 125. Any other negative duration is sent as "NaN".
            if (duration == -1L) {
                duration = Math.round(totalDuration / 1000.);
            }
            params.put("pugpigAudioTotalSeconds", duration >= 0 ? String.valueOf(duration) : "NaN");
        }
        if (currentPosition != null) {
            // An unset position is reported as 0; otherwise milliseconds are rounded, so 61500
            // becomes 62.
            params.put("pugpigAudioElapsedSeconds", String.valueOf(!TimeUtils.isUnset(currentPosition) ? Math.round(currentPosition / 1000.) : 0));
        }
        // The title is put without a null check, unlike the source and type fields below.
        params.put("pugpigTrackName", MediaItemExtKt.getTitle(mediaItem));

        String audioSource = MediaItemExtKt.getAudioSource(mediaItem);
        if (audioSource != null) {
            params.put("pugpigAudioSource", audioSource);
        }
        String audioType = MediaItemExtKt.getAudioType(mediaItem);
        if (audioType != null) {
            params.put("pugpigAudioType", audioType);
        }
        return params;
    }

    private Map<String, String> eventDimensions(String feedId, Story story, Integer index, Map<String, String> additionalParams) {
        return eventDimensions(null, feedId, story, index, additionalParams, null, null);
    }

    Map<String, String> eventDimensions(FeedReference feedRef, String feedId, Story story, Integer index, Map<String, String> additionalParams, String tabGroup, String filterGroup) {
        // Layers in order: cached custom analytics, then caller params, then fixed device, feed
        // and story fields. A caller key that matches a fixed field, such as pugpigAppearance, is
        // overwritten.
        Map<String, String> params = new HashMap<>(userAnalyticsDimensions);

        if (additionalParams != null) {
            params.putAll(additionalParams);
        }

        // Reports the first timeline set, or "Default" when there are none.
        params.put("pugpigCollectionSet", App.getTimelineSets().stream().findFirst().orElse("Default"));

        // Device metadata
        params.put("pugpigOrientation", App.getDevice().getOrientationState().toString());
        params.put("pugpigAppearance", stringFromNightMode(App.userDarkmodeSetting()));
        params.put("pugpigConnectivity", App.getDevice().getConnectivityState().toString());
        params.put("pugpigSubscriberStatus", App.getAuth().subscriberStatus().name());
        // Only the exact string "true" in user info counts as YES.
        params.put("pugpigHasSingleIssuePurchases", stringFromBoolean("true".equals(App.getAuth().userInfo().get("http://schema.pugpig.com/googleplay_has_single_purchases"))));
        params.put("pugpigNotificationsAllowedStatus", App.getActiveNotificationState());

        // Add feed information
        if (feedId == null && story != null) {
            // The feed id comes from the explicit argument first, then the story, then the feed
            // reference. A feed reference is then looked up from the id when none was given.
            feedId = story.getFeedId();
        }
        if (feedId == null && feedRef != null) {
            feedId = feedRef.identifier;
        }
        if (feedRef == null && feedId != null) {
            // A synchronous catalog lookup runs on every event that has a feed id but no
            // reference.
            feedRef = App.getCatalogFeed().getFeedByFeedIdSynchronously(feedId);
        }
        if (feedRef != null) {
            params.put("pugpigEditionName", feedRef.title);
            params.put("pugpigEditionCost", feedRef.cost);
            params.put("pugpigEditionID", feedId);
            params.put("pugpigCollectionType", feedRef.collectionType);
        } else if (!TextUtils.isEmpty(feedId)) {
            params.put("pugpigEditionID", feedId);
        }

        if (!TextUtils.isEmpty(tabGroup)) {
            params.put("pugpigTabGroup", tabGroup);
        }
        if (!TextUtils.isEmpty(filterGroup)) {
            params.put("pugpigFilterGroup", filterGroup);
        }

        // Add story information
        if (story != null) {
            params.put("pugpigPageType", story.getType());
            if (index == null) {
                index = story.indexInTimeline;
            }
            if (index != null) {
                // Page numbers are 1-based, so index 4 becomes "5"; with a story this replaces any
                // pugpigPageNumber passed in by the caller.
                params.put("pugpigPageNumber", Integer.valueOf(index + 1).toString());
            }
            params.put("pugpigPageName", safeString(story.getTitle()));
            params.put("pugpigSection", safeString(story.getSection()));
            params.put("pugpigAuthor", safeString(story.getAuthor()));
            params.put("pugpigID", safeString(story.getId()));
            params.put("pugpigURL", safeString(story.getAbsoluteUrl()));

            Analytics.Cost cost = Analytics.Cost.Free;
            // Protected stories are Paid regardless of the feed. Otherwise a feed whose cost is
            // "sample" in any case gives Sample, and everything else is Free.
            if (story.isProtected()) {
                cost = Analytics.Cost.Paid;
            } else if (feedRef != null && feedRef.cost.equalsIgnoreCase("sample")) {
                cost = Analytics.Cost.Sample;
            }
            params.put("pugpigStoryCost", cost.name());

            for (Map.Entry<String, Object> entry : story.getCustomAnalytics().entrySet()) {
                // Story custom analytics get the custom analytics key prefix, and their values are
                // converted to strings, so they overwrite user dimensions with the same key.
                params.put("http://schema.pugpig.com/custom_analytics/" + entry.getKey(), safeString(entry.getValue()));
            }
        }

        return params;
    }

    private static String safeString(Object object) {
        // Strings pass through, other objects use toString, and null becomes "" so no null values
        // are put for these story fields.
        if (object instanceof String) {
            return (String) object;
        } else if (object != null) {
            return object.toString();
        } else {
            return "";
        }
    }

    private static String stringFromNightMode(int nightMode)
    {
        switch (nightMode) {
            // MODE_NIGHT_YES gives "Dark", follow-system gives "System-Dark" or "System-Light"
            // from the current app state, and every other mode gives "Light".
            case AppCompatDelegate.MODE_NIGHT_YES:           return "Dark";
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM: return "System-" + (AppUtils.isAppInDarkmode() ? "Dark" : "Light");
            default:                                         return "Light";
        }
    }

    private static String stringFromBoolean(boolean value) {
        return value ? "YES" : "NO";
    }

    public void setEnabled(boolean enabled) {
        // Every provider is told the flag even when it is unchanged, but the preference is written
        // only on a change. Re-enabling does not resend user info or the token.
        boolean stateChanged = this.enabled != enabled;
        this.enabled = enabled;
        for (AnalyticsProvider provider : providers) {
            provider.setEnabled(enabled);
        }
        if (stateChanged) {
            // Store tracking user setting in preferences
            final UserDefaults userDefaults = new UserDefaults();
            userDefaults.setBool(enabled, ANALYTICS_TRACKING_ENABLED);
            userDefaults.synchronize();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
