package com.altero.pugpigbolt.net;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.navigation.NavDirections;

import com.altero.pugpig.net.auth.AmazonSubscriptionAuthorisation;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.DummyStoreAuthorisation;
import com.altero.pugpig.net.auth.GooglePlayAuthorisation;
import com.altero.pugpig.net.auth.PPPugpigAuthorisation;
import com.altero.pugpig.net.auth.PugpigVoucherAuthorisation;
import com.altero.pugpig.net.auth.StoreAuthorisation;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.tokenmigrator.TokenMigrator;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.UriUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's authorisation as the app sees it, over the providers the config names: Pugpig
 * sign-in ("Pugpig"), voucher redemption ("PugpigVoucher"), web sign-in (implicit flow, PKCE) and
 * the build's store (Google Play when the config has a google_store section, the Amazon Appstore's
 * parent subscriptions in an "amazon" build with an amazon_store section, else none). Every
 * change a provider reports is sent on as an AuthorisationUpdated broadcast (provider, type and
 * extra in the bundle) and passed to the listeners added with addOnAuthChanged.
 */
public class Auth {
    /**
     * The coarse state used by help-screen conditions and analytics; config help_screen
     * "conditions" name these constants.
     */
    public enum VagueAuthState {
        /**
         * Config help_screen conditions name these constants, so renaming one changes what the
         * config must say.
         */
        anonymous,
        registered,
        subscriber,
    }

    /**
     * System property with the root URL of the sign-in server. When set, it takes the place of
     * the scheme, host and port of the configured providers' base URLs and of the store's
     * verification base URL (the path is kept).
     */
    public static final String SIGN_IN_SERVER_PROPERTY = "bolt.auth.server";

    /** Token sent with feed requests for user-specific search results; null when signed out. */
    public String collectionAccessToken;

    /** User info reported by analytics providers, merged into {@link #userInfo()}. */
    public Map<String, String> providerUserInfo = new HashMap<>();

    /**
     * Insertion order is config order. signedIn() checks providers in this order, and signIn(null)
     * and migrate use the first one.
     */
    private final LinkedHashMap<String, PPPugpigAuthorisation> thirdPartyProviders = new LinkedHashMap<>();
    private BoltConfig.AuthConfig webAuthConfig;
    private BoltConfig.PugpigAuthConfig voucherConfig;
    private PugpigVoucherAuthorisation voucher;
    private final StoreAuthorisation store;
    /** An "amazon" build's Appstore subscriptions, by parent sku; empty in other builds. */
    private final Map<String, AmazonSubscriptionAuthorisation> amazonSubscriptions = new LinkedHashMap<>();
    private final Map<Integer, IRunnableWith<Bundle>> listeners = new LinkedHashMap<>();

    public Auth() {
        BoltConfig config = App.getConfig();
        for (BoltConfig.AuthConfig ac : config.authProviders) {
            String root = serverRoot(ac.url).toString();
            // The endpoints are format strings: a % of the URL is written %%.
            String base = root.replace("%", "%%");
            if (!base.endsWith("/")) base += "/";
            switch (ac.type) {
                case "Pugpig":
                    thirdPartyProviders.put(ac.key, new PPPugpigAuthorisation(ac.key, base + "sign_in?%s",
                            base + "renew_token?token=%s", base + "verify_subscription?token=%s",
                            base + "edition_credentials?token=%s&product_id=%s", base + "sign_out?token=%s", true));
                    break;
                case "PugpigVoucher":
                    // Only the first voucher provider is used. It gets the unescaped root, since
                    // it is given no format strings.
                    if (voucher == null) {
                        voucherConfig = (BoltConfig.PugpigAuthConfig) ac;
                        voucher = new PugpigVoucherAuthorisation();
                        voucher.initWithName(ac.key, "voucher", root, root, null);
                    }
                    break;
                default:
                    // Any other type is taken as web sign-in; only the first such provider counts.
                    if (webAuthConfig == null) webAuthConfig = ac;
                    break;
            }
        }

        // A Google store needs both a google_store section and a "googleplay" build.
        if (config.hasGoogleConfig && "googleplay".equals(App.getContext().getString(R.string.platform))) {
            store = new GooglePlayAuthorisation(serverRoot(config.googleStoreBaseUrl), new ArrayList<>(config.googleSubscriptionIds));
        } else {
            store = new DummyStoreAuthorisation();
        }
        if (config.hasAmazonConfig && "amazon".equals(App.getContext().getString(R.string.platform))) {
            // The config names no server for Amazon credentials, so only the Appstore's receipts count.
            for (String parentSku : config.activeAmazonSubscriptions.keySet()) {
                amazonSubscriptions.put(parentSku, new AmazonSubscriptionAuthorisation(null, parentSku, null));
            }
        }

        // Provider notifications are re-sent as broadcasts, and broadcasts fan out to the
        // listeners, for as long as this Auth exists.
        NotificationCenter.addObserver(this, "authChangeNotification", "KGAuthChangeNotification", null);
        AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.AuthorisationUpdated, this::onAuthorisationUpdated);
    }

    public static URL serverRoot(URL configured) {
        String override = System.getProperty(SIGN_IN_SERVER_PROPERTY);
        // An unset or empty property leaves the configured URL unchanged.
        if (override == null || override.isEmpty()) return configured;
        try {
            return new URL(new URL(override), configured.getFile());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Malformed " + SIGN_IN_SERVER_PROPERTY + ": " + override);
        }
    }

    /** Sends a sign-in provider's change (posted as KGAuthChangeNotification) on as a broadcast. */
    @SuppressWarnings("unused")
    private void authChangeNotification(Notification notification) {
        Dictionary change = notification.userInfo();
        Bundle data = new Bundle();
        data.putString("provider", (String) change.objectForKey("provider"));
        data.putSerializable("type", (Authorisation.ChangeType) change.objectForKey("type"));
        Object extra = change.objectForKey("extra");
        // A Bundle holds only Serializable extras; any other extra is dropped.
        if (extra instanceof Serializable) {
            data.putSerializable("extra", (Serializable) extra);
        }
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.AuthorisationUpdated, data);
    }

    private void onAuthorisationUpdated(Bundle data) {
        // Iterates over a copy, so a listener may add or remove listeners while they run.
        for (IRunnableWith<Bundle> listener : new ArrayList<>(listeners.values())) {
            listener.run(data);
        }
    }

    /** Runs the listener (on the main thread) with the broadcast's bundle on each change. */
    public void addOnAuthChanged(int key, IRunnableWith<Bundle> listener) {
        // A second listener with the same key replaces the first.
        listeners.put(key, listener);
    }

    public void removeOnAuthChanged(int key) {
        listeners.remove(key);
    }

    // ---------------------------------------------------------------
    // State
    // ---------------------------------------------------------------

    /** The signed-in sign-in provider, or null. */
    private PPPugpigAuthorisation signedIn() {
        for (PPPugpigAuthorisation provider : thirdPartyProviders.values()) {
            // When several providers are signed in, the first in config order wins.
            if (provider.hasLoggedIn()) return provider;
        }
        return null;
    }

    /** The web sign-in provider's token (its LoginProvider keeps it under "auth_token_<key>"); null while signed out there. */
    private String webToken() {
        String token = webAuthConfig != null ? new UserDefaults().stringForKey("auth_token_" + webAuthConfig.key) : null;
        // An empty stored token counts as signed out.
        return token == null || token.isEmpty() ? null : token;
    }

    /** Posts a sign-in or sign-out of the provider, as the Pugpig providers do. */
    public static void postLoginChange(Object sender, String key) {
        Dictionary change = new Dictionary();
        change.setObject(key, "provider");
        change.setObject(Authorisation.ChangeType.login, "type");
        NotificationCenter.postNotification("KGAuthChangeNotification", sender, change);
    }

    /** The user's info from every provider, then from analytics providers; a fresh map. */
    public Map<String, String> userInfo() {
        // Sources are merged in order store, voucher, signed-in provider, then analytics. A later
        // source overwrites an earlier one on the same key.
        Map<String, String> info = new HashMap<>();
        addUserInfo(info, store.userInfo());
        if (voucher != null) addUserInfo(info, voucher.userInfo());
        PPPugpigAuthorisation provider = signedIn();
        if (provider != null) addUserInfo(info, provider.userInfo());
        info.putAll(providerUserInfo);
        return info;
    }

    private static void addUserInfo(Map<String, String> info, Dictionary values) {
        if (values == null) return;
        for (String key : values.allKeys()) {
            Object value = values.objectForKey(key);
            // Null values are skipped; all others are stored by toString().
            if (value != null) info.put(key, value.toString());
        }
    }

    /** The access token of the signed-in sign-in provider; null while nobody is signed in. */
    public String activeThirdPartyToken() {
        PPPugpigAuthorisation provider = signedIn();
        // With no Pugpig provider signed in, this falls back to the web sign-in token.
        return provider != null ? provider.activeToken() : webToken();
    }

    public VagueAuthState subscriberStatus() {
        // && binds tighter than ||, so the first pair reads as one condition: signed in with a
        // subscription.
        if (signedIn() != null && signedIn().hasPurchasedSubscription()
                || isAuthorisedByVoucher() || isAuthorisedByGoogleStore() || isAuthorisedByAmazonStore()) {
            return VagueAuthState.subscriber;
        }
        // "registered" means signed in without any subscription.
        return isAuthorisedByThirdParty() ? VagueAuthState.registered : VagueAuthState.anonymous;
    }

    /** The meter the signed-in account forces; null while nobody is signed in. */
    public String paywallOverride() {
        return null;
    }

    public boolean isThirdPartyAuthEnabled() {
        return !thirdPartyProviders.isEmpty() || webAuthConfig != null;
    }

    public boolean isAuthorisedByThirdParty() {
        return signedIn() != null || webToken() != null;
    }

    public boolean isEligibleForThirdPartySignIn() {
        return isThirdPartyAuthEnabled() && !isAuthorisedByThirdParty();
    }

    public boolean isVouchersEnabled() {
        return voucher != null;
    }

    public boolean isAuthorisedByVoucher() {
        // A voucher counts only while it is both signed in and subscribed.
        return voucher != null && voucher.hasLoggedIn() && voucher.hasPurchasedSubscription();
    }

    public boolean isAuthorisedByGoogleStore() {
        return store instanceof GooglePlayAuthorisation && store.hasPurchasedSubscription();
    }

    public boolean isGoogleStoreAvailable() {
        return store instanceof GooglePlayAuthorisation && store.isStoreAvailable();
    }

    private boolean isAuthorisedByAmazonStore() {
        for (AmazonSubscriptionAuthorisation amazon : amazonSubscriptions.values()) {
            if (amazon.isSubscribed()) return true;
        }
        return false;
    }

    /** The Appstore of an "amazon" build has answered for a signed-in user. */
    public boolean isAmazonStoreAvailable() {
        return !amazonSubscriptions.isEmpty()
                && Boolean.TRUE.equals(amazonSubscriptions.values().iterator().next().storeIsAvailable());
    }

    /** The store sells subscriptions and the user has none yet, or may move to a higher level. */
    public boolean isEligibleForStoreSubscriptionPurchase() {
        return isGoogleStoreAvailable() && !App.getConfig().googleSubscriptionIds.isEmpty()
                && (subscriberStatus() != VagueAuthState.subscriber || isSubscriptionUpgradeAvailable());
    }

    /** The user holds a store subscription below the highest level of the group. */
    public boolean isSubscriptionUpgradeAvailable() {
        BoltConfig.SubscriptionLevelGroup group = getSubscriptionLevelGroup();
        BoltConfig.SubscriptionLevel current = getCurrentlySubscribedLevel();
        return group != null && current != null
                && group.subscriptionLevels.indexOf(current) < group.subscriptionLevels.size() - 1;
    }

    /** A store subscriber may sign in to link the subscription to an account. */
    public boolean canLinkSubscription() {
        return isAuthorisedByGoogleStore() && isEligibleForThirdPartySignIn();
    }

    /** External purchase links are configured and the store allows them (by country). */
    public boolean allowExternalPurchaseLink() {
        return App.getConfig().externalLinkPurchaseURL != null && store instanceof GooglePlayAuthorisation
                && ((GooglePlayAuthorisation) store).allowsExternalPurchasing();
    }

    public String subscriptionMessage() {
        PPPugpigAuthorisation provider = signedIn();
        return provider != null ? provider.subscriptionMessage() : null;
    }

    public String storeMessage() {
        return store.subscriptionMessage();
    }

    public String voucherMessage() {
        return voucher != null ? voucher.subscriptionMessage() : null;
    }

    public String productTitle(String productId) {
        return store.productTitle(productId);
    }

    // ---------------------------------------------------------------
    // Sign-in and vouchers
    // ---------------------------------------------------------------

    /** The sign-in form (Pugpig providers) or the web sign-in (web providers); null if none. */
    public NavDirections getLoginNavDirections() {
        // Pugpig providers take precedence over web sign-in.
        if (!thirdPartyProviders.isEmpty()) return NavGraphDirections.actionGlobalLogin();
        if (webAuthConfig != null) return NavGraphDirections.actionGlobalWebLogin();
        return null;
    }

    /**
     * Linking a store subscription to an account is signing in: the sign-in screen while the user
     * can link one (canLinkSubscription), else null. Both sign-in forms are navigation
     * destinations, so the calling activity is not needed to reach them.
     */
    public NavDirections getLinkSubscriptionNavDirections(Activity activity) {
        return canLinkSubscription() ? getLoginNavDirections() : null;
    }

    public NavDirections getVoucherCodeNavDirections() {
        return voucher != null ? voucher.loginNavDirection(null, null) : null;
    }

    /**
     * Registration with the web sign-in provider, when it allows it: its register page opens in
     * the browser, so there is no screen to go to (null).
     */
    public NavDirections getAuthRegisterNavDirections(Context context) {
        // Only a web provider with allowRegistration and a register URL opens anything.
        URL registerURL = webAuthConfig instanceof BoltConfig.WebAuthConfig && webAuthConfig.allowRegistration
                ? ((BoltConfig.WebAuthConfig) webAuthConfig).registerURL : null;
        if (registerURL != null) UriUtils.launchUri(context, Uri.parse(registerURL.toString()), true);
        return null;
    }

    public BoltConfig.PugpigAuthConfig getPugpigVoucherAuthConfig() {
        return voucherConfig;
    }

    /**
     * Signs in to the named Pugpig provider (the first one when key is null) with the form
     * values, keyed by the config's parameter names. The completion gets null on success.
     */
    public void signIn(String key, Map<String, String> values, IRunnableWith<AuthError> completion) {
        // An unknown key, or no providers, gives null and completes with error -7.
        PPPugpigAuthorisation provider = key != null ? thirdPartyProviders.get(key)
                : thirdPartyProviders.isEmpty() ? null : thirdPartyProviders.values().iterator().next();
        if (provider == null) {
            completion.run(new AuthError(-7));
            return;
        }
        provider.loginWithSubscriberData(dictionary(values), completion::run);
    }

    /** An earlier app's sign-in carried over: the migrator signs in to the first Pugpig provider while nobody is signed in. */
    public void migrate(TokenMigrator migrator) {
        // The migrator runs only while nobody is signed in anywhere.
        if (!thirdPartyProviders.isEmpty() && !isAuthorisedByThirdParty()) {
            migrator.signInIfPossible(thirdPartyProviders.values().iterator().next());
        }
    }

    /** Signs out of the signed-in sign-in provider. */
    public void signOut() {
        PPPugpigAuthorisation provider = signedIn();
        // Both kinds of sign-in are ended. The web token is removed and a login change is posted
        // so listeners update.
        if (provider != null) provider.logout();
        if (webToken() != null) {
            UserDefaults defaults = new UserDefaults();
            defaults.remove("auth_token_" + webAuthConfig.key);
            defaults.synchronize();
            postLoginChange(this, webAuthConfig.key);
        }
    }

    /**
     * Redeems a voucher: the values are keyed by the voucher provider's parameter names. The
     * completion gets (true, null) once redeemed, else (false, the error).
     */
    public void submitVoucherCodeRequest(Map<String, String> values, IRunnableWith<Pair<Boolean, AuthError>> completion) {
        if (voucher == null) {
            completion.run(new Pair<>(false, new AuthError(-7)));
            return;
        }
        // A null error means the voucher was redeemed.
        voucher.loginWithSubscriberData(dictionary(values), error -> completion.run(new Pair<>(error == null, error)));
    }

    private static Dictionary dictionary(Map<String, String> values) {
        Dictionary data = new Dictionary();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Dictionary.setObject takes the value first and the key second.
            data.setObject(entry.getValue(), entry.getKey());
        }
        return data;
    }

    /** Asks every provider holding a sign-in, voucher or purchase to check it again. */
    public void verifySubscriptions() {
        for (PPPugpigAuthorisation provider : thirdPartyProviders.values()) {
            provider.updateSubscriptionStateIfPossible();
        }
        // A voucher is checked again only once it has been signed in.
        if (voucher != null && voucher.hasLoggedIn()) voucher.updateSubscriptionState();
        if (store instanceof GooglePlayAuthorisation) ((GooglePlayAuthorisation) store).updateStoreStatus(true);
    }

    /**
     * The user-facing text for a sign-in or purchase error, or null when the error is not shown.
     */
    public static String getUserFacingMessage(AuthError error) {
        // Suppressed errors give null, so callers show nothing.
        if (error == null || error.shouldSuppressDisplay()) return null;
        switch (error.code()) {
            case -2:
                return StringUtils.getLocalizedString("pugpig_autherror_networkfailure", "We were unable to connect to the network.");
            case -4:
                return StringUtils.getLocalizedString("pugpig_autherror_subscriptionexpired", "Your subscription has expired.");
            case -7:
                // For -7 and -1, a custom message from the service takes precedence over the stock
                // text.
                return error.customMessage() != null ? error.customMessage()
                        : StringUtils.getLocalizedString("pugpig_autherror_loginfailed", "Your details were not recognised.");
            case -9:
                return StringUtils.getLocalizedString("pugpig_error_no_internet_connection", "Please connect to a Wi-Fi or mobile data network.");
            case -1:
                return error.customMessage() != null ? error.customMessage()
                        : StringUtils.getLocalizedString("pugpig_autherror_unknown", "There was a problem with the authorisation service.");
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------
    // Store
    // ---------------------------------------------------------------

    /** The levels of the build's store, or null when the store has none. */
    public BoltConfig.SubscriptionLevelGroup getSubscriptionLevelGroup() {
        BoltConfig config = App.getConfig();
        // An "amazon" build uses the Amazon levels; every other build uses the Google levels.
        return "amazon".equals(App.getContext().getString(R.string.platform))
                ? config.amazonSubscriptionLevelGroup : config.googleSubscriptionLevelGroup;
    }

    /** The highest level whose subscriptions the store's purchases hold, or null. */
    public BoltConfig.SubscriptionLevel getCurrentlySubscribedLevel() {
        BoltConfig.SubscriptionLevelGroup group = getSubscriptionLevelGroup();
        if (group == null) return null;
        List<String> purchased = purchasedProductIds();
        // Searches from the highest level down, so the highest level held wins.
        for (int idx = group.subscriptionLevels.size() - 1; idx >= 0; idx--) {
            BoltConfig.SubscriptionLevel level = group.subscriptionLevels.get(idx);
            for (String sub : level.subs) {
                for (String productId : purchased) {
                    // Prefix match: a configured "premium/monthly" matches the purchased product
                    // id "premium".
                    if (sub.startsWith(productId)) return level;
                }
            }
        }
        return null;
    }

    /** The product ids of the store's current purchases (read from its receipts). */
    private List<String> purchasedProductIds() {
        List<String> ids = new ArrayList<>();
        try {
            // An empty receipts string is read as an empty array.
            JSONArray receipts = new JSONArray(store.receipts().isEmpty() ? "[]" : store.receipts());
            for (int idx = 0; idx < receipts.length(); idx++) {
                JSONObject receipt = receipts.optJSONObject(idx);
                // Each receipt holds its purchase under "r". Entries that are not objects, or have
                // no "r", are skipped.
                JSONObject purchase = receipt != null ? receipt.optJSONObject("r") : null;
                if (purchase == null) continue;
                JSONArray products = purchase.optJSONArray("productIds");
                for (int p = 0; products != null && p < products.length(); p++) {
                    ids.add(products.optString(p));
                }
                // A single "productId" is read only when there is no "productIds" array.
                if (products == null && purchase.has("productId")) ids.add(purchase.optString("productId"));
            }
        } catch (org.json.JSONException e) {
            // Logged only; the ids gathered before the error are returned.
            App.getLog().w("Auth: unreadable store receipts: %s", e.getMessage());
        }
        return ids;
    }

    /** The configured "product/base plan" subscriptions the store offers now. */
    public List<String> getActiveSubscriptionIds() {
        if (!(store instanceof GooglePlayAuthorisation)) return Collections.emptyList();
        return ((GooglePlayAuthorisation) store).getActiveSubscriptionIds(App.getConfig().activeGoogleSubscriptionBasePlans);
    }

    /**
     * Substitutions for subscription strings: "&lt;id&gt;_price" is the store's price of each
     * offered subscription.
     */
    public Map<String, String> productPricingSubstitutions() {
        Map<String, String> substitutions = new HashMap<>();
        for (String id : getActiveSubscriptionIds()) {
            String price = store.productPrice(id);
            // A subscription with no price gets no key, so its placeholder is not substituted.
            if (price != null) substitutions.put(id + "_price", price);
        }
        return substitutions;
    }

    /** Starts the store's purchase flow for a single product (e.g. an edition). */
    public void purchaseProduct(Activity activity, String productId) {
        store.purchaseProduct(activity, productId);
    }

    /** Starts the store's purchase flow for a "product/base plan" subscription (Amazon: a term sku). */
    public void storeSubscribe(Activity activity, String subscription) {
        if (store instanceof GooglePlayAuthorisation) {
            ((GooglePlayAuthorisation) store).subscribe(activity, subscription);
        }
        // The Amazon map is empty outside "amazon" builds, so this loop then does nothing.
        for (Map.Entry<String, List<String>> parent : App.getConfig().activeAmazonSubscriptions.entrySet()) {
            AmazonSubscriptionAuthorisation amazon = amazonSubscriptions.get(parent.getKey());
            if (amazon != null && parent.getValue().contains(subscription)) {
                amazon.subscribe(subscription);
                // Only the first parent sku whose term list holds the subscription is used.
                break;
            }
        }
    }

    /** Refreshes the store's subscription details, then runs finished. */
    public void updateSubscriptions(Runnable finished) {
        if (store instanceof GooglePlayAuthorisation) {
            ((GooglePlayAuthorisation) store).updateSubscriptions(finished);
        } else {
            // Without a Google store there is nothing to refresh, so finished runs at once.
            finished.run();
        }
    }

    /** Opens the store's subscription management page for this app; false if nothing opens it. */
    public boolean launchGooglePlayStoreSubscriptions(Context context) {
        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("package", context.getPackageName()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // No installed app handles the link.
            return false;
        }
    }
}
