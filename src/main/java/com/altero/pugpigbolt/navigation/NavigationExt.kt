/*
 * Routes an incoming deep link Intent to a navigation action, a tab selection, an app command or
 * an external launch, and also offers small checks for navigation actions and command links.
 * handleBoltDeepLink reads the link's source from the Intent, then handleDeepLinkInternal lets a
 * force_external query, the analytics SDKs and a DeeplinkHandler consent provider claim the URI
 * first. Otherwise the URI path is matched against ordered patterns, and the first match wins.
 * Each branch either returns early or leaves a NavDirections or an Intent. The NavDirections is
 * navigated in preference to the Intent, and the Boolean result tells whether the link was
 * handled.
 */
package com.altero.pugpigbolt.navigation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.altero.pugpig.net.auth.AuthError
import com.altero.pugpig.net.auth.ImplicitFlowWithRenewableAccessTokenWebLoginProvider
import com.altero.pugpig.net.auth.WebLoginProviderManagementActivity
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.NavGraphDirections
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.domain.ThemeColor
import com.altero.pugpigbolt.net.Auth
import com.altero.pugpigbolt.net.analytics.DeeplinkHandler
import com.altero.pugpigbolt.net.analytics.Push
import com.altero.pugpigbolt.ui.BaseActivity
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragmentDirections
import com.altero.pugpigbolt.ui.fragment.FeedTimelineFragment
import com.altero.pugpigbolt.ui.fragment.LogFragment
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment
import com.altero.pugpigbolt.ui.fragment.SettingsFragment
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment
import com.altero.pugpigbolt.ui.fragment.WebViewFragment
import com.altero.pugpigbolt.ui.tabs.MultiStackNavController
import com.altero.pugpigbolt.ui.util.LogOutForm
import com.altero.pugpigbolt.ui.webview.WebViewHelper
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.UriUtils

/**
 * Extra key for a parcelable App.DeepLinkSource; when it is absent, handleBoltDeepLink uses a
 * source named "DeepLink".
 */
const val EXTRA_DEEP_LINK_SOURCE = "com.altero.pugpigbolt.navigation.EXTRA_DEEP_LINK_SOURCE"
/**
 * Boolean extra that is read only for "/d/id-" edition links, and defaults to false.
 */
const val EXTRA_DEEP_LINK_EDITION_RETAIN_CAROUSEL = "com.altero.pugpigbolt.navigation.EXTRA_DEEP_LINK_EDITION_RETAIN_CAROUSEL"

/**
 * The action id is resolved on the current destination and, as a fallback, on the graph's global
 * actions. A null current destination counts as not found there, so only the graph check decides.
 */
fun NavController.canNavigate(navDirections: NavDirections): Boolean {
    val canNavigateFromCurrentDestination =
            currentDestination?.getAction(navDirections.actionId) != null
    val canNavigateFromGraph = graph.getAction(navDirections.actionId) != null
    // `or` is the non-short-circuit Boolean operator, so both lookups have already run before this
    // line.
    return canNavigateFromCurrentDestination or canNavigateFromGraph
}

/**
 * Matches only the exact path, so "/c/search" matches the command "search" while "/c/search/x" and
 * "/c/searches" do not. The URI must also be one the config opens internally.
 */
fun Uri.isCommandDeepLink(command: String): Boolean {
    val isInternalDeeplink = App.config.shouldOpenInternally(this)
    return isInternalDeeplink && this.path == "/c/${command}"
}

fun MultiStackNavController.handleBoltDeepLink(intent: Intent?): Boolean {
    val bundle = intent?.getParcelableExtra<App.DeepLinkSource>(EXTRA_DEEP_LINK_SOURCE)
    // A null intent or a missing extra both end up with the default source.
    val deepLinkSource = bundle ?: App.DeepLinkSource("DeepLink")

    return handleDeepLinkInternal(intent, deepLinkSource);
}

/**
 * Returns true when something was navigated, launched or scheduled. Returns false when the intent
 * or its data is null, or when no branch produced an outcome.
 */
private fun MultiStackNavController.handleDeepLinkInternal(intent: Intent?, deepLinkSource: App.DeepLinkSource): Boolean {
    val activity = activity as Context

    // Later branches use the intent again, because `intent` is smart-cast to non-null after this
    // line.
    val uri = intent?.data ?: return false

    // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs such as mailto:,
    // so the exception is swallowed and those links carry on down the normal path.
    try {
        // Only the presence of the parameter matters: "?force_external" or "?force_external=0"
        // both open a custom tab.
        if (uri.getQueryParameter("force_external") != null) {
            UriUtils.launchCustomTabActivityUri(activity, uri)
            return true
        }
    } catch (e: UnsupportedOperationException) {}

    // let the analytics SDKs open the url if they can
    var didOpen = App.analytics.openUri(activity, uri)
    if (didOpen) {
        return true;
    }

    // let the consent provider open the url if it can
    val consentProvider = App.consentProvider
    // The consent provider gets a chance only when it implements DeeplinkHandler.
    if (consentProvider is DeeplinkHandler) {
        didOpen = (consentProvider as DeeplinkHandler).openUri(activity, uri)
        if (didOpen) {
            return true;
        }
    }

    App.log.i("handling deeplink %s", uri)

    // Branches fill at most one of these two, and at the end navDirections is checked first.
    var navDirections: NavDirections? = null
    var formIntent: Intent? = null

    val forceExternal = App.config.isForcedExternalUrl(uri.toString())
    // Opaque URIs have a null path, which becomes "" here.
    var path = uri.path ?: ""
    // Auth callbacks are checked before the external test, so a callback URL returns to the web
    // sign-in activity even if the config would open it in a browser.
    if (App.config.authProviders.any { it is BoltConfig.WebAuthConfig && ImplicitFlowWithRenewableAccessTokenWebLoginProvider.isCallback(it, uri) }) {
        // the web sign-in's callback goes back to the web sign-in
        formIntent = Intent(activity, WebLoginProviderManagementActivity::class.java).setData(uri)
    } else if (forceExternal || !App.config.shouldOpenInternally(uri)) {
        // it should be launched by the browser
        if ("mailto".equals(uri.scheme, true)) {
            // mailto links are launched straight away and return, so they skip the external-link
            // analytics below.
            UriUtils.launchUri(activity, uri, true)
            return true
        }
        // A null result is logged as a self-opening abort, which leaves formIntent null and lets
        // the function fall through to false.
        formIntent = UriUtils.getLaunchUriIntent(uri, forceExternal, false)
        if (formIntent != null) {
            App.analytics.trackExternalLinkOpened(uri.toString(),
                    deepLinkSource.name, deepLinkSource.story, null, null, null)
            App.log.i("opening deeplink externally %s", uri)
        } else {
            App.log.i("opening deeplink externally aborted (self opening) %s", uri)
        }
    } else if (path == "" || path == "/" || path == "/index.html" || path == "/bolt_timeline.html" || path == "/bolt_storefront.html") {
        // No navigation is set up, so these app-root links end with false.
        App.log.i("non-content internal app open deeplink %s", uri)
    } else if (path == "/t" || path.startsWith("/t/") || path == "/following" || path.startsWith("/following/")) {
        // specific timeline group page e.g. /t/tabName
        val urlSegments = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val type = urlSegments.getOrNull(2)
        val tab: BoltConfig.CustomTab? = App.config.tab(type)
        // A bare "/t", or a tab name the config does not know, skips this block and falls through
        // to the end, which returns false.
        if (type != null && tab != null) {
            var secondLevelDirection: NavDirections? = null

            // Menu tabs are reached through selectTab with the direction's arguments, while other
            // tabs are pushed with the nav bar hidden.
            val isMenuTab = menuTabs.any { it == tab }

            val primaryDirection: NavDirections? = when (tab.type) {
                BoltConfig.TabType.timeline, BoltConfig.TabType.following -> {
                    val sub = urlSegments.getOrNull(3)
                    val fragment = uri.encodedFragment
                    // non-timeline tabs use the "my." prefixed feed
                    TimelineGroupFragment.direction(tab, if (tab.type != BoltConfig.TabType.timeline) sub?.let { "my.$it" } else sub, fragment, deepLinkSource.tabGroup, deepLinkSource.filterGroup, isMenuTab)
                }
                BoltConfig.TabType.saved_timeline -> {
                    SavedTimelineFragment.direction(tab, isMenuTab)
                }
                BoltConfig.TabType.storefront -> {
                    val sub = urlSegments.getOrNull(3)
                    StorefrontGroupFragment.direction(tab, sub, isMenuTab)
                }
                BoltConfig.TabType.settings -> {
                    val sub = urlSegments.getOrNull(3)
                    // Only settings links can carry a second-level page, for example
                    // "/t/settings/account", which is navigated after the settings tab itself.
                    secondLevelDirection = sub?.let {
                        SettingsFragment.navDirection(tab, it, uri)
                    }

                    SettingsFragment.direction(tab, isMenuTab)
                }
                BoltConfig.TabType.webview, BoltConfig.TabType.unmanaged_webview, BoltConfig.TabType.clips -> {
                    WebViewFragment.direction(tab, uri, isMenuTab)
                }
                else -> null
            }

            primaryDirection?.let { nav ->
                if (isMenuTab) {
                    selectTab(tab, true, nav.arguments)
                } else {
                    setNavBarVisibility(false)
                    navigate(nav)
                }

                secondLevelDirection?.let {
                    // The second-level page is posted to the main looper, so it runs after the
                    // current main-thread work that has just selected or pushed the primary
                    // screen.
                    Handler(Looper.getMainLooper()).post {
                        navigate(it)
                    }
                }
            }
            App.log.i("timeline group deeplink %s", uri)
            // Returns true for any known tab, even when primaryDirection was null.
            return true
        }
        App.log.i("unrecognised timeline group deeplink %s", uri)
    } else if (path.startsWith("/d/id-")) {
        // specific edition by feed id e.g. /d/id-0000-000000-00001
        val edition = path.substring(6)
        if (edition.isNotEmpty()) {
            val retainCarousel = intent.getBooleanExtra(EXTRA_DEEP_LINK_EDITION_RETAIN_CAROUSEL, false)
            navDirections = FeedTimelineFragment.createBundleForFeedId(edition, deepLinkSource.tabGroup, deepLinkSource.filterGroup, retainCarousel)
        }
    } else if (path.startsWith("/d/")) {
        // dynamic page deeplink e.g. /d/font-size-picker
        val feedId = path.substring(3)
        if (feedId.isNotEmpty()) {
            navDirections = FeedTimelineFragment.createDynamicBundle(feedId, deepLinkSource.tabGroup, deepLinkSource.filterGroup)
        }
    } else if (path.startsWith("/c/")){
        // app command e.g. /c/search
        val urlSegments = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val type = urlSegments.getOrNull(2)
        val subType = urlSegments.getOrNull(3)
        if (type != null) {
            when (type) {
                "logs" -> {
                    // Work is deferred by 500 ms while the function returns true at once. Only
                    // "send" (case-insensitive) mails the logs; any other subType opens the log
                    // screen.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (subType != null && subType.equals("send", true)) {
                            LogFragment.sendLogsInfo(activity, true)
                        } else {
                            val action = NavGraphDirections.actionGlobalLog()
                            navigate(action)
                        }
                    }, 500)
                    return true
                }
                "search" -> {
                    // The raw encoded query is forwarded unchanged, so "/c/search?q=a%20b" loads
                    // bolt_search.html?q=a%20b, and a link without a query gets no "?".
                    val query = uri.encodedQuery?.let { "?$it" } ?: ""
                    navDirections = NavGraphDirections.actionGlobalWebContent(
                            App.sourceBaseUrl + "/bolt_search.html" + query,
                            "Search",
                            "/search",
                            ThemeColor { it.search_backgroundColour },
                            ThemeColor { it.search_toolbar_tintColour },
                            ThemeColor { it.search_toolbar_backgroundColour })
                            .setTitle(StringUtils.getLocalisableString(R.string.screen_title_search))
                            .setToolbarFont("search_toolbar_titleFont")
                }
                "signin" -> {
                    // Users authorised by a third party get no navigation here, so the link ends
                    // with false.
                    if (!App.auth.isAuthorisedByThirdParty()) {
                        App.analytics.trackLoginSelected(deepLinkSource.story, deepLinkSource.name)
                        navDirections = App.auth.loginNavDirections
                    }
                }
                "register" -> {
                    navDirections = App.auth.getAuthRegisterNavDirections(activity)
                }
                "voucher" -> {
                    // A code in the path is redeemed directly, while "/c/voucher" alone opens the
                    // code entry screen.
                    if (!subType.isNullOrEmpty()) {
                        val auth = App.auth
                        val voucherAuthConfig = auth.pugpigVoucherAuthConfig
                        val voucherParamName = voucherAuthConfig.params.first()
                        if (!voucherParamName.isNullOrEmpty()) {
                            // we are able to process the voucher code from the deep link without user input, so directly attempt to redeem the code
                            App.log.i("Redeeming code on deeplink '%s'", subType)
                            val redirectUri = uri.getQueryParameter("redirect_url")
                            val codeData = hashMapOf<String, String>()
                            codeData[voucherParamName] = subType
                            // The callback's pair holds a Boolean success flag first, and on
                            // failure an AuthError second.
                            auth.submitVoucherCodeRequest(codeData) {data ->
                                val voucherSuccess = data.first as Boolean
                                if (voucherSuccess) {
                                    App.log.i("Successful redemption of code on deeplink")
                                    App.analytics.trackVoucherRedemptionSuccess(subType)
                                    App.toastManager.showToast("voucher_redeemed")
                                    if (!redirectUri.isNullOrEmpty()) {
                                        App.log.i("Loading redirect url '%s' after voucher code redemption", redirectUri)
                                        UriUtils.launchUri(activity, Uri.parse(redirectUri), true)
                                    }
                                } else {
                                    App.log.i("Failed redemption of code on deeplink: %s", data.second)
                                    App.analytics.trackVoucherRedemptionFail(subType)
                                    // Falls back to the generic unknown-error text when the
                                    // AuthError has no user-facing message.
                                    val message = Auth.getUserFacingMessage(data.second as AuthError) ?: StringUtils.getLocalisableString(R.string.pugpig_autherror_unknown)
                                    App.toastManager.showToast("voucher_redeem_failed", message)
                                }
                            }
                        }
                    } else {
                        navDirections = App.auth.voucherCodeNavDirections
                    }
                }
                "subscribe" -> {
                    // An explicit "el" or "iap" segment is honoured. Anything else falls back to
                    // account eligibility, with the external link preferred over in-app purchase.
                    // If neither applies, nothing happens.
                    val purchaseMethod: String? = urlSegments.getOrNull(3)
                    var purchaseType = when (purchaseMethod) {
                        "el", "iap" -> purchaseMethod
                        else -> null
                    }
                    if (purchaseType == null) {
                        if (App.auth.allowExternalPurchaseLink()) {
                            purchaseType = "el"
                        } else if (App.auth.isEligibleForStoreSubscriptionPurchase) {
                            purchaseType = "iap"
                        }
                    }
                    when (purchaseType) {
                        "el" -> {
                            // The external purchase page is opened through the best browser
                            // intent, with the config query parameters injected.
                            val purchaseUrl = WebViewHelper.injectConfigQueryParamsForUri(App.config.externalLinkPurchaseURL)
                            val purchaseIntent = UriUtils.resolveBestBrowserIntent(purchaseUrl)
                            formIntent = purchaseIntent
                        }
                        "iap" -> {
                            navDirections = NavGraphDirections.actionGlobalSubscribe()
                        }
                    }
                }
                "buy" -> {
                    // subType may be null here, for example for "/c/buy".
                    App.buyFeedId(subType, true)
                    return true
                }
                "timelineset" -> {
                    // Five or more segments mean both a set and an item name: the item becomes the
                    // set's only selection and the catalog is refreshed. With fewer segments, the
                    // picker for the set opens. A set name missing from config changes nothing.
                    if (urlSegments.size >= 5) {
                        val timelineSet = subType
                        val timelineSetItemName = urlSegments.getOrNull(4)
                        if (!timelineSet.isNullOrEmpty()) {
                            if (!timelineSetItemName.isNullOrEmpty()) {
                                App.config.timelineSets[timelineSet]?.let {
                                    it.setSelected(hashSetOf(timelineSetItemName))
                                    App.catalogFeed.forceRefresh()
                                }
                            }
                        }
                    } else {
                        if (!subType.isNullOrEmpty()) {
                            navDirections = NavGraphDirections.actionGlobalTimelineSet(subType)
                        }
                    }
                }
                "pushpermissions" -> {
                    val pushDispatcher: Push? = App.analytics.pushDispatcher
                    val activityContext = App.foregroundActivity()
                    val prefs = App.sharedPreferences
                    // The system dialog is treated as showable on the first request, because the
                    // preference defaults to true, or while a rationale is due. Otherwise a denied
                    // permission sends the user to app settings instead.
                    val shouldShowSystemDialog = prefs.getBoolean("first_notification_permission_request", true) || ActivityCompat.shouldShowRequestPermissionRationale(activityContext, Manifest.permission.POST_NOTIFICATIONS)
                    if (pushDispatcher != null && activityContext is BaseActivity) {
                        if (ActivityCompat.checkSelfPermission(
                                        activityContext,
                                        Manifest.permission.POST_NOTIFICATIONS
                                ) == PackageManager.PERMISSION_DENIED && shouldShowSystemDialog) {
                            pushDispatcher.requestPermission(activityContext)
                        } else {
                            // open application settings
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // A "package:" URI opens this app's own details page in system
                            // settings.
                            val uri: Uri = Uri.parse("package:" + activityContext.getPackageName())
                            intent.setData(uri)
                            activityContext.startActivity(intent)
                        }
                        return true
                    }
                    // Without a push dispatcher or a foreground BaseActivity, the command is
                    // reported as unhandled.
                    return false
                }
                "signout" -> {
                    if (App.auth.isAuthorisedByThirdParty) {
                        // The sign-out form is shown only for third-party authorisation, and the
                        // function still returns false.
                        LogOutForm.show(this.activity, null)
                    }
                }
                "onboarding" -> {
                    navDirections = NavGraphDirections.actionGlobalOnboarding().setSlideIn(true)
                }
                "analyticstracking" -> {
                    navDirections = NavGraphDirections.actionGlobalAnalyticsConsent()
                }
                "verify" -> {
                    App.auth.verifySubscriptions()
                    return true;
                }
                "audioplayer" -> {
                    // Skips navigation when the audio player is already the current destination,
                    // so the player is not stacked on itself.
                    if (currentDestination?.id != R.id.audio_player_fragment) {
                        navDirections = NavGraphDirections.actionGlobalAudioPlayer()
                    }
                }
            }
        }
    } else {
        App.log.i("opening deeplink content %s", uri)
        // Any other internal path opens as content, with the full URI string as its URL.
        navDirections = ContentGroupFragmentDirections.actionGlobalContentGroup()
                .setUrl(uri.toString())
                .setSourceScreen("/Deeplink")
    }

    // navDirections takes precedence, so formIntent is started only when no navigation was
    // produced.
    navDirections?.let { navigate(it) }
    if (navDirections != null) {
        return true
    }

    formIntent?.let {
        activity.startActivity(it)
        return true
    }

    // Reached by non-content links, unrecognised commands and external links whose launch intent
    // was null.
    return false
}
