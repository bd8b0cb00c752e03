/*
 * Tracks the user's Google Play purchases and subscription entitlement. A BillingClient loads
 * subscription and one-time product details into maps and reads owned purchases. Their receipts
 * are posted to a verification endpoint, and its XML reply sets the active flag, message, user
 * info and allowed issues. Those four values are persisted in UserDefaults and read back in the
 * constructor, so answers exist before the store connects. Store work mostly goes through
 * executeServiceRequest, which runs at once when connected or after a successful reconnect.
 * Changes are announced by local broadcasts tagged "googleplay", and a background thread drains
 * queued batches of one-time product ids.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpig.util.XMLDOMParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

public class GooglePlayAuthorisation implements StoreAuthorisation, PurchasesUpdatedListener {

    /**
     * A product id paired with one of its base plan ids, carried in caller strings as
     * "productId/basePlanId".
     */
    public static class Subscription {
        private final String productId;
        private final String basePlanId;

        private Subscription(String productId, String basePlanId) {
            this.productId = productId;
            this.basePlanId = basePlanId;
        }

        /**
         * Produces the same "productId/basePlanId" form that parse accepts, so parse(s).toString()
         * gives s back for any string parse accepts.
         */
        @Override
        public String toString() { return productId + "/" + basePlanId; }

        public static Subscription parse(String value) {
            // Splitting on "/" turns "news/monthly" into two non-empty parts. Null, "news",
            // "news/" (one part after split), "/monthly" (empty first part) and "a/b/c" (three
            // parts) all return null.
            String[] parts = value != null ? value.split("/") : new String[0];
            if (parts.length != 2 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
                return null;
            } else {
                return new Subscription(parts[0], parts[1]);
            }
        }

        public String getProductId() { return productId; }
        public String getBasePlanId() { return basePlanId; }
    }

    /**
     * Keys under which verification results survive restarts: the constructor reads all four and
     * the private setters write them back.
     */
    private static final String KGPPUserInfoKey = "KGPPUserInfoGooglePlay";
    private static final String KGPPSubscriptionMessageKey = "KGPPSubscriptionMessageGooglePlay";
    private static final String KGPPSubscriptionActiveKey = "KGPPSubscriptionActiveGooglePlay";
    private static final String KGPPAllowedIssuesKey = "KGPPAllowedIssuesGooglePlay";
    /**
     * Returned by storeName() and put into every broadcast as the "provider" value.
     */
    public static final String storeName = "googleplay";

    /**
     * Maps each owned subscription product id to its purchase token. subscribe reads it to name
     * the subscription being replaced, and a SUBS purchase query rebuilds it from scratch.
     */
    private final HashMap<String, String> activeSubscriptionSkuTokens = new HashMap<>();
    private boolean storeAvailable = false;
    /**
     * Set while a store update is being started so a second call does not start another; cleared
     * on disconnect so a later call can try again.
     */
    private boolean updatingStoreStatus = false;
    /**
     * Remembers that verification was asked for, even if the update could not start then; the next
     * update whose purchase queries succeed performs it, and the flag is cleared once verification
     * reports back.
     */
    private boolean pendingVerifySubscriptionCheck = false;
    /**
     * Filled only by querySubscriptionSkus and used to look up base plans for subscribe and
     * pricing, so those return nothing until subscription details have arrived.
     */
    public Map<String, ProductDetails> availableSubscriptions = new HashMap<>();
    /**
     * Holds details of both subscriptions and one-time products by product id; it is written from
     * billing callbacks while other code reads it, hence the concurrent map.
     */
    public ConcurrentHashMap<String, ProductDetails> productCache = new ConcurrentHashMap<>();
    /**
     * Batches of product ids from updateProducts, consumed in order by the thread started in the
     * constructor.
     */
    final BlockingQueue<Set<String>> productRequestQueue = new LinkedBlockingQueue<>();

    /**
     * A null list means the last verification reply had no issues element, which makes
     * hasPurchasedProductIdentifier fall back to the subscription flag.
     */
    private ArrayList<String> allowedIssues;
    private String activeSubscriptionMessage;
    private Dictionary activeUserInfo;
    /**
     * Latest purchase per product id, the only source for receipts(); emptied at the start of each
     * queryAllPurchases and refilled by processPurchases.
     */
    private final Map<String, Purchase> activePurchases = new HashMap<>();
    private final URL verifyEndpoint;
    public List<String> subscriptionIds;
    private boolean subscriptionActive;
    private final BillingClient billingClient;
    private String storeCountryCode;
    private String defaultParams;

    public GooglePlayAuthorisation(URL verifyEndpoint, List<String> subscriptionIds) {
        UserDefaults userDefaults = new UserDefaults();
        activeUserInfo = userDefaults.dictionaryForKey(KGPPUserInfoKey);
        activeSubscriptionMessage = userDefaults.stringForKey(KGPPSubscriptionMessageKey);
        subscriptionActive = userDefaults.boolForKey(KGPPSubscriptionActiveKey);
        allowedIssues = userDefaults.stringsForKey(KGPPAllowedIssuesKey);

        // A null list becomes empty, so the later contains and isEmpty calls need no null checks.
        this.subscriptionIds = subscriptionIds == null ? new ArrayList<>() : subscriptionIds;
        // Verification requests go to "verify_subscription" combined with the supplied URL.
        this.verifyEndpoint = URLUtils.URLWithString("verify_subscription", verifyEndpoint);
        // Purchase results from billing flows come back to onPurchasesUpdated on this object;
        // pending purchases are enabled for one-time products only.
        billingClient = BillingClient.newBuilder(App.getContext())
                .setListener(this)
                .enableAutoServiceReconnection()
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();

        // Once the first connection succeeds, a store update runs without forcing verification; if
        // setup fails, nothing runs until a later request reconnects.
        startBillingClient(() -> updateStoreStatus(false));

        // Background thread that takes batches of product ids from the queue and queries their details
        new Thread(() -> {
            try {
                Thread.currentThread().setName("GooglePlay product updater thread");
                // take() blocks until a batch arrives, so batches are queried one at a time in the
                // order they were queued.
                while (true) {
                    queryProductSkus(productRequestQueue.take());
                }
            } catch (InterruptedException e) {
                // Interrupted: the thread ends
            }
        }).start();
    }

    @Override
    public String storeName() { return storeName; }

    @Override
    public boolean isStoreAvailable() { return storeAvailable; }
    @Override
    public String activeCountryCode() { return storeCountryCode; }

    /**
     * Writes to UserDefaults only when the value actually changes; unlike the other setters it
     * sends no broadcast.
     */
    private void setSubscriptionActive(boolean active) {
        if (subscriptionActive != active) {
            subscriptionActive = active;
            UserDefaults defaults = new UserDefaults();
            defaults.setBool(subscriptionActive, KGPPSubscriptionActiveKey);
            defaults.synchronize();
        }
    }

    /**
     * Returns true while the user has an active subscription.
     */
    @Override
    public boolean hasPurchasedSubscription() { return subscriptionActive; }

    /**
     * Returns true if the product identifier matches one of the allowed issues ("*" suffix matches a prefix).
     * Without a list of allowed issues the subscription state is returned.
     */
    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        // Example: with allowed issues ["mag-2023*", "special"], "mag-2023-05" matches the prefix
        // "mag-2023", "special" matches exactly, and "mag-2022" returns false.
        if (allowedIssues == null) {
            return subscriptionActive;
        } else if (productIdentifier == null) {
            return false;
        }

        for (String allowedIssue : allowedIssues) {
            if (allowedIssue.endsWith("*")) {
                if (productIdentifier.startsWith(allowedIssue.substring(0, allowedIssue.length() - 1))) {
                    return true;
                }
            } else if (allowedIssue.equals(productIdentifier)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the last message from the authorisation endpoint.
     */
    @Override
    public String subscriptionMessage() { return activeSubscriptionMessage; }

    /**
     * Return true if the external subscription store links are allowed.
     */
    public boolean allowsExternalPurchasing() {
        // storeCountryCode is null until queryStoreConfig has answered, so this returns false
        // before then.
        return "US".equals(storeCountryCode);
    }

    /**
     * Returns UserInfo dictionary
     */
    @Override
    public Dictionary userInfo() { return activeUserInfo; }

    private void setAllowedIssues(ArrayList<String> allowedIssues) {
        // Compares references, so each list parsed from a new reply is stored and broadcast even
        // when its contents are unchanged, while null replacing null is skipped.
        if (this.allowedIssues != allowedIssues) {
            this.allowedIssues = allowedIssues;
            UserDefaults defaults = new UserDefaults();
            defaults.setObject(this.allowedIssues, KGPPAllowedIssuesKey);
            defaults.synchronize();

            // Announced as an access change carrying the new list, which may be null.
            broadcastAuthorisationUpdated(Authorisation.ChangeType.access, null, allowedIssues);
        }
    }

    /**
     * Returns the allowed issues after the last subscription verification check.
     */
    @Override
    public List<String> allowedIssues() { return allowedIssues; }

    private void setActiveSubscriptionMessage(String activeSubscriptionMessage) {
        // Objects.equals handles null on either side; the message is persisted but not broadcast.
        if (!Objects.equals(this.activeSubscriptionMessage, activeSubscriptionMessage)) {
            this.activeSubscriptionMessage = activeSubscriptionMessage;
            UserDefaults defaults = new UserDefaults();
            defaults.setObject(this.activeSubscriptionMessage, KGPPSubscriptionMessageKey);
            defaults.synchronize();
        }
    }

    private void setActiveUserInfo(Dictionary activeUserInfo) {
        if (this.activeUserInfo != activeUserInfo) {
            this.activeUserInfo = activeUserInfo;
            UserDefaults defaults = new UserDefaults();
            defaults.setObject(this.activeUserInfo, KGPPUserInfoKey);
            defaults.synchronize();

            // The broadcast extra is the dictionary's underlying map, or null when the user info
            // was cleared.
            broadcastAuthorisationUpdated(Authorisation.ChangeType.userinfo, null, this.activeUserInfo != null ? this.activeUserInfo.map : null);
        }
    }


    /**
     * Returns two pricing phase : if the subscription has a trial, the trial will be the first value
     * associated to first and the second value, associated to the second position, will contain the base regular pricing phase
     * If the subscription doesn't have a trial, the first plan will be associated to the second.
     */
    public Pair<ProductDetails.PricingPhase, ProductDetails.PricingPhase> getSubscriptionPricingPhasesForBasePlan(String subscriptionBasePlan) {
        // Example: phases [free for 7 days, 4.99 monthly] give (free, 4.99); a single phase [4.99
        // monthly] gives (null, 4.99); an unknown or malformed id or an empty phase list gives
        // null.
        Pair<ProductDetails, ProductDetails.SubscriptionOfferDetails> sub = getSubscriptionFromBasePlan(subscriptionBasePlan);
        if (sub == null)
            return null;
        List<ProductDetails.PricingPhase> pricingPhases = sub.second.getPricingPhases().getPricingPhaseList();
        if (pricingPhases.isEmpty())
            return null;
        if (pricingPhases.size() > 1) {
            return new Pair<>(pricingPhases.get(0), pricingPhases.get(1));
        } else {
            return new Pair<>(null, pricingPhases.get(0));
        }
    }

    private ProductDetails.PricingPhase getBestSubscriptionPricingPhaseForBasePlan(String subscriptionBasePlan) {
        Pair<ProductDetails.PricingPhase, ProductDetails.PricingPhase> phases = getSubscriptionPricingPhasesForBasePlan(subscriptionBasePlan);
        // Prefers the first phase when there are two, so for a plan with a free trial the price
        // reported is the trial's price.
        return phases != null ? (phases.first != null) ? phases.first : phases.second : null;
    }

    private Pair<ProductDetails, ProductDetails.SubscriptionOfferDetails> getSubscriptionFromBasePlan(String subscriptionBasePlan) {
        Subscription subscription = Subscription.parse(subscriptionBasePlan);
        if (subscription == null) {
            App.getLog().d("Google Play - failed to retrieve base plan '%s' : is malformed", subscriptionBasePlan);
            return null;
        }
        String productId = subscription.getProductId();
        String basePlanId = subscription.getBasePlanId();
        // Only availableSubscriptions is searched, so a product known just from productCache is
        // treated as missing here.
        ProductDetails product = availableSubscriptions.get(productId);
        if (product == null || product.getSubscriptionOfferDetails() == null) {
            App.getLog().d("Google Play - failed to retrieve to '%s' : doesn't exist or have base plan '%s'", productId, basePlanId);
            return null;
        }

        // Looking for the right subscription's base offer
        ProductDetails.SubscriptionOfferDetails offer;
        // Keeps every offer, including developer offers, that belongs to the requested base plan.
        List<ProductDetails.SubscriptionOfferDetails> selectedOffers = product.getSubscriptionOfferDetails().stream()
                .filter(o -> o.getBasePlanId().equals(basePlanId)).collect(Collectors.toList());
        Iterator<ProductDetails.SubscriptionOfferDetails> it = selectedOffers.iterator();

        // In the Billing library a base plan's own offer has a null offer id, so this prefers a
        // developer offer on that base plan when one exists.
        for (offer = null; it.hasNext();) {
            offer = it.next();
            // Getting the first item with an ID, else the last matching offer
            if (offer.getOfferId() != null) {
                break;
            }
        }
        if (offer == null) {
            App.getLog().d("Google Play - failed to retrieve to '%s' : base plan '%s' doesn't exist", productId, basePlanId);
            return null;
        }

        return new Pair<>(product, offer);
    }

    /**
     * Initiates the billing flow to subscribe for a base plan of a subscription, this will trigger a receipt update and a subscription verification.
     */
    public void subscribe(Activity activity, String subscriptionBasePlan) {

        Pair<ProductDetails, ProductDetails.SubscriptionOfferDetails> sub = getSubscriptionFromBasePlan(subscriptionBasePlan);
        if (sub == null) {
            App.getLog().d("Google Play - failed to subscribe to '%s'", subscriptionBasePlan);
            return;
        }

        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
        // The offer token fixes which base plan and offer the billing flow charges for.
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(sub.first)
                .setOfferToken(sub.second.getOfferToken());

        // Check if there is an active subscription from the same group that we are processing here
        BoltConfig.SubscriptionLevelGroup subscriptionLevelGroup = App.getAuth().getSubscriptionLevelGroup();
        if (subscriptionLevelGroup != null) {
            // When the target level or the current level cannot be found, or both are the same
            // level, no replacement parameters are set and the flow runs as a plain new purchase.
            BoltConfig.SubscriptionLevel targetSkuLevel = subscriptionLevelForSku(sub.first.getProductId(), subscriptionLevelGroup);
            String activeSku = null;
            String activeSkuToken = null;
            BoltConfig.SubscriptionLevel activeSkuLevel = null;
            Iterator<Map.Entry<String, String>> it = activeSubscriptionSkuTokens.entrySet().iterator();
            // Stops at the first owned subscription whose product maps to a level of the group;
            // HashMap order decides which one when several qualify.
            while(it.hasNext() && activeSkuLevel == null) {
                Map.Entry<String, String> entry = it.next();
                activeSku = entry.getKey();
                activeSkuToken = entry.getValue();
                activeSkuLevel = subscriptionLevelForSku(activeSku, subscriptionLevelGroup);
            }

            if (targetSkuLevel != null && activeSkuLevel != null && !targetSkuLevel.equals(activeSkuLevel)) {
                int targetSkuIndex = subscriptionLevelGroup.subscriptionLevels.indexOf(targetSkuLevel);
                int activeSkuIndex = subscriptionLevelGroup.subscriptionLevels.indexOf(activeSkuLevel);
                // Levels are ranked by their position in the group list. Example: levels [basic,
                // premium] with basic owned (index 0) and premium chosen (index 1) is an upgrade;
                // the reverse is a downgrade.
                boolean isUpgrade = targetSkuIndex > activeSkuIndex;
                // Replacement mode 1 for an upgrade, 6 for a downgrade
                int replacementMode = isUpgrade ? 1 : 6;

                BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(activeSkuToken)
                        .build();
                // The old purchase token tells Play which owned subscription the new purchase
                // replaces.
                flowBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);
                productDetailsParamsBuilder.setSubscriptionProductReplacementParams(
                        BillingFlowParams.ProductDetailsParams.SubscriptionProductReplacementParams.newBuilder()
                                .setOldProductId(activeSku)
                                .setReplacementMode(replacementMode)
                                .build()
                );
                App.getLog().d("Google Play - purchase will %s from %s to %s", isUpgrade ? "upgrade" : "downgrade", activeSku, sub.first.getProductId());
            }
        }

        BillingFlowParams flowParams = flowBuilder
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()))
                .build();
        // The base plan string is passed only to label failure logs.
        buy(activity, subscriptionBasePlan, flowParams);
    }

    /**
     * Initiates the billing flow to purchase a product.
     */
    @Override
    public void purchaseProduct(Activity activity, String productId) {

        // One-time products are looked up in productCache, filled via updateProducts; missing
        // ones, or ones without one-time offer details, are refused with only a log line.
        ProductDetails product = productCache.get(productId);
        if (product == null || product.getOneTimePurchaseOfferDetails() == null) {
            App.getLog().d("Google Play - failed to purchase '%s' : product doesn't exist", productId);
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .build()
                ))
                .build();
        buy(activity, productId, flowParams);
    }

    private void buy(Activity activity, String id, BillingFlowParams params) {
        // Returns without any callback when the store is not connected, so executeServiceRequest
        // here always runs the flow at once.
        if (!isStoreAvailable())
            return;

        executeServiceRequest(() -> {
            BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                App.getLog().d("Google Play - failed to buy to %s : (%d)", id, billingResult.getResponseCode());
            }
        });
    }

    /**
     * Returns the first level with an entry starting with the product id, so a product id "news"
     * matches an entry "news/monthly"; level order decides ties, and null means no level matched.
     */
    private BoltConfig.SubscriptionLevel subscriptionLevelForSku(String sku, BoltConfig.SubscriptionLevelGroup subscriptionLevelGroup) {
        for (BoltConfig.SubscriptionLevel subscriptionLevel : subscriptionLevelGroup.subscriptionLevels) {
            if (subscriptionLevel.subs.stream().anyMatch(subsSku -> subsSku.startsWith(sku))) {
                return subscriptionLevel;
            }
        }

        return null;
    }

    /**
     * Returns the current Google Play purchase receipts as a JSON array.
     */
    @Override
    public String receipts() {
        // Builds [{"r":<purchase JSON>,"s":"<signature>"},...]. A purchase covering several
        // products appears once per product, and no purchases give "[]".
        StringBuilder receipts = new StringBuilder();
        receipts.append('[');
        for (String sku : activePurchases.keySet()) {
            // A length above 1 means an entry already follows the opening bracket, so a comma
            // separator is needed.
            if (receipts.length() > 1)
                receipts.append(',');
            Purchase purchase = activePurchases.get(sku);

            receipts.append("{\"r\":");
            receipts.append(purchase.getOriginalJson());
            receipts.append(",\"s\":\"");
            receipts.append(purchase.getSignature());
            receipts.append("\"}");
        }
        receipts.append(']');

        return receipts.toString();
    }

    private void writeReceipt(String path) {
        String data = receipts();
        FileOutputStream outputStream;
        try {
            // false truncates any earlier receipt; if writing fails the file is deleted so a
            // partial copy is not left for the caller.
            outputStream = new FileOutputStream(path, false);
            FileChannel fileChannel = outputStream.getChannel();
            fileChannel.write(ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8)));
            fileChannel.close();
        } catch (IOException e) {
            FileUtils.removeItemAtPath(new File(path));
        }
    }

    /**
     * Returns the file containing the current Google Play purchase receipts as a JSON array.
     */
    @Override
    public File getReceiptsFile() {
        // The file is rewritten on every call so it mirrors activePurchases at that moment.
        String path = FileUtils.appendPath(App.getContext().getFilesDir().getAbsolutePath(), "googlereceipt.txt");
        writeReceipt(path);
        return new File(path);
    }

    @Override
    public String productTitle(String productId) {
        ProductDetails product = productCache.get(productId);
        if (product != null) {
            return product.getName();
        } else {
            return null;
        }
    }

    @Override
    public String productPrice(String productId) {
        // A "productId/basePlanId" string is priced from its subscription phase; a plain product
        // id fails Subscription.parse (which logs) and falls through to the one-time offer.
        ProductDetails.PricingPhase subPrice = getBestSubscriptionPricingPhaseForBasePlan(productId);
        if (subPrice != null) {
            return subPrice.getFormattedPrice();
        }
        ProductDetails product = productCache.get(productId);
        if (product != null && product.getOneTimePurchaseOfferDetails() != null) {
            return product.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return null;
    }

    public double priceValue(String productId) {
        double priceMicro = priceValueMicro(productId);
        // Prices arrive in micros: 4990000 becomes 4.99. Zero, which also means no price could be
        // found, is returned unchanged.
        if (priceMicro == 0) {
            return priceMicro;
        }
        return priceMicro / 1000000;
    }

    private double priceValueMicro(String productId) {
        ProductDetails.PricingPhase subPrice = getBestSubscriptionPricingPhaseForBasePlan(productId);
        if (subPrice != null) {
            return subPrice.getPriceAmountMicros();
        }
        ProductDetails product = productCache.get(productId);
        if (product != null && product.getOneTimePurchaseOfferDetails() != null) {
            return product.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        }
        return 0;
    }

    public String priceCurrency(String productId) {
        ProductDetails.PricingPhase subPrice = getBestSubscriptionPricingPhaseForBasePlan(productId);
        if (subPrice != null) {
            return subPrice.getPriceCurrencyCode();
        }
        ProductDetails product = productCache.get(productId);
        if (product != null && product.getOneTimePurchaseOfferDetails() != null) {
            return product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        // An empty string, not null, signals that no price was found.
        return "";
    }

    @Override
    public void updateProducts(Set<String> skus) {
        // Only ids without cached details are queued: with "a" cached, {"a","b"} queues {"b"}, and
        // a fully cached set queues nothing. Ids asked for again before their query answers are
        // queued again.
        Set<String> cachedSkus = new HashSet<>();
        skus.forEach(k -> {
            if (!productCache.containsKey(k)) {
                cachedSkus.add(k);
            }
        });
        if (!cachedSkus.isEmpty()) {
            productRequestQueue.add(cachedSkus);
        }
    }

    /**
     * Triggers a store update asynchronously. This will attempt to connect to Google Play and run a
     * receipt update. If subscription data is requested a subscription validation will be triggered.
     */
    public void updateStoreStatus(boolean verifySubscription) {
        updateStoreStatus(verifySubscription, null);
    }

    /**
     * The pending flag is set before the guard, so a verification request made while an update
     * runs or the store is down is performed by a later update.
     */
    protected void updateStoreStatus(boolean verifySubscription, IRunnableWith<Boolean> finished) {
        if (verifySubscription)
            pendingVerifySubscriptionCheck = true;

        if (!updatingStoreStatus && storeAvailable) {
            updatingStoreStatus = true;
            // Store config, subscription details and purchases are requested in that order, each
            // asynchronously; verification follows only when both purchase queries succeed and a
            // check is pending, and finished runs only on that path.
            executeServiceRequest(() -> {
                queryStoreConfig();
                querySubscriptionSkus(null);
                queryAllPurchases(success -> {
                    if (success && pendingVerifySubscriptionCheck) {
                        updateSubscriptionState(verify -> {
                            pendingVerifySubscriptionCheck = false;
                            if (finished != null)
                                finished.run(verify);
                        });
                    }
                });
                // Cleared as soon as the queries have been started, not when their answers arrive.
                updatingStoreStatus = false;
            });
        }
    }

    private void updateSubscriptionState(IRunnableWith<Boolean> finished) {
        URLRequest verifyRequest = new URLRequest(verifyEndpoint, false, 30.0f);
        verifyRequest.setHTTPMethod("POST");
        verifyRequest.setHTTPHeaderField("User-Agent", WebViewHelper.getUserAgent());
        if (!TextUtils.isEmpty(BoltBundle.activeBundle.localeTag))
            verifyRequest.setHTTPHeaderField("Accept-Language", BoltBundle.activeBundle.localeTag);

        Uri.Builder builder = new Uri.Builder();
        // The body is the form field receipt holding the receipts JSON as UTF-8, Base64 encoded
        // without line breaks and then URL-encoded by Uri.Builder.
        builder.appendQueryParameter("receipt", Base64.encodeToString(StringUtils.stringDataUsingEncoding(receipts(), "UTF-8"), Base64.NO_WRAP));
        String query = builder.build().getEncodedQuery();
        // defaultParams, when set, is added as text right after the encoded query. It needs its own
        // leading "&".
        if (getDefaultParams() != null)
            query += getDefaultParams();
        verifyRequest.setHTTPBody(StringUtils.stringDataUsingEncoding(query, "UTF-8"));
        App.getLog().d("Google Play - Store UpdateSubscription %s :\n%s", String.format(verifyEndpoint.toString(), "???"), query);

        // The reply is handled in the downloader callback; network errors and empty bodies report
        // false without touching stored state.
        new AsynchronousDownloader(verifyRequest, (response, data, e) -> {
            // Handle download error
            if (e != null) {
                App.getLog().d("Google Play - Store UpdatedSubscription error: %s", e.getLocalizedMessage());
                if (finished != null)
                    finished.run(false);
                return;
            }

            // Handle no data returned
            if (data == null) {
                App.getLog().d("Google Play - Store UpdatedSubscription error: No data");
                if (finished != null)
                    finished.run(false);
                return;
            }

            // Handle invalid data
            App.getLog().d("Google Play - Store UpdatedSubscription: %s", StringUtils.stringWithData(data, "UTF-8"));
            XMLDOMParser parser = new XMLDOMParser(data);

            String newState = parser.stringFromQuery("/subscription/@state");
            String message = parser.stringFromQuery("/subscription/@message");
            // The presence of an issues element separates no list (null, fallback to the
            // subscription flag) from a list, which is empty when no issue elements are found,
            // allowing no issues.
            String responseIssues = parser.stringFromQuery("/subscription/issues");
            ArrayList<String> issues = null;
            if (responseIssues != null) {
                issues = parser.stringsFromXPath("/subscription/issues/issue");
                if (issues == null)
                    issues = new ArrayList<>();
            }

            // Without a userinfo element the user info becomes null, which clears the stored copy
            // below.
            String response_userInfo = parser.stringFromQuery("/subscription/userinfo");
            Dictionary userInfo = null;
            if (response_userInfo != null) {
                userInfo = parser.categoriesFromQuery("/subscription/userinfo/category");
            }

            // Handle missing state
            if (newState == null) {
                App.getLog().d("Google Play - Store UpdatedSubscription error: Could not parse response");
                if (finished != null)
                    finished.run(false);
                return;
            }

            // Unknown states are ignored
            if (!Arrays.asList("active", "inactive", "suspended").contains(newState)) {
                return;
            }

            // Message, user info and issues are replaced even when the reply omits them, each
            // setter persisting its value and broadcasting where it does so.
            setActiveSubscriptionMessage(message);
            setActiveUserInfo(userInfo);
            setAllowedIssues(issues);

            // Suspended and inactive both clear access; only active grants it.
            switch (newState) {
                case "suspended":
                case "inactive":
                    setSubscriptionActive(false);
                    break;
                case "active":
                    setSubscriptionActive(true);
                    break;
                default:
                    break;
            }

            if (finished != null)
                finished.run(true);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Successful updates are processed with checkSubscription true, which starts verification
        // and per-product broadcasts; other codes, such as a cancelled flow, are only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            processPurchases(true, list, null);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            App.getLog().d("Google Play - Store unavailable for purchase updates");
            // Marking the store unavailable makes the next executeServiceRequest reconnect before
            // running.
            storeAvailable = false;
            updatingStoreStatus = false;
        } else {
            App.getLog().d("Google Play - failed to update purchases (%d)", billingResult.getResponseCode());
        }
    }

    private void processPurchases(boolean checkSubscription, List<Purchase> list, String queriedProductType) {
        StringBuilder debugOutput = new StringBuilder();
        List<Purchase> transactedPurchases = new ArrayList<>();

        // Purchase-flow updates pass a null type, so existing tokens are kept and new ones are
        // added.
        if (BillingClient.ProductType.SUBS.equals(queriedProductType)) {
            // A subscription query returns all active subscriptions, so the tokens are rebuilt from it
            activeSubscriptionSkuTokens.clear();
        }
        for (final Purchase purchase : list) {
            String sub = String.join(":", purchase.getProducts());
            // PURCHASED shares its branch with default, so any state other than PENDING and
            // UNSPECIFIED_STATE is recorded as owned; only PURCHASED ones are acknowledged.
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                default:
                    if (debugOutput.length() != 0)
                        debugOutput.append(':');
                    debugOutput.append(sub);
                    // Purchases that are not acknowledged yet get acknowledged here
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // Acknowledgement is asynchronous and its outcome is only logged; the
                        // purchase is recorded whatever the result.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                App.getLog().d("Google Play - %s purchase was acknowledged", sub);
                            } else {
                                App.getLog().d("Google Play - Failed to acknowledge purchase %s", sub);
                            }
                        });
                    }
                    for (String sku : purchase.getProducts()) {
                        activePurchases.put(sku, purchase);
                        // Tokens are kept only for configured subscription ids, so one-time
                        // products never become replacement candidates in subscribe.
                        if (subscriptionIds.contains(sku)) {
                            activeSubscriptionSkuTokens.put(sku, purchase.getPurchaseToken());
                        }
                    }
                    transactedPurchases.add(purchase);
                    break;
                case Purchase.PurchaseState.PENDING:
                    App.getLog().d("Google Play - %s purchase is in pending state", sub);
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    App.getLog().d("Google Play - %s purchase is in unspecified state", sub);
                    break;
            }
        }

        // Only purchase-flow updates verify here; query results pass false, which keeps
        // queryAllPurchases from starting another update. The broadcasts run once verification
        // reports back, whatever its outcome.
        if (checkSubscription && !transactedPurchases.isEmpty()) {
            updateStoreStatus(true, success -> {
                for (Purchase purchase : transactedPurchases) {
                    for (String sku : purchase.getProducts()) {
                        // Each product of each recorded purchase gets its own broadcast: subscribe
                        // for configured subscription ids, purchase otherwise, with the order id
                        // as extra.
                        broadcastAuthorisationUpdated(subscriptionIds.contains(sku) ? Authorisation.ChangeType.subscribe : Authorisation.ChangeType.purchase,
                                sku, purchase.getOrderId());
                    }
                }
            });
        }

        App.getLog().d("Google Play - validated skus %s", debugOutput.toString());
    }

    private void queryStoreConfig() {
        GetBillingConfigParams billingConfigParams = GetBillingConfigParams.newBuilder().build();
        // Asynchronous; on failure the previous country code is kept.
        billingClient.getBillingConfigAsync(billingConfigParams, (billingResult, billingConfig) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                storeCountryCode = billingConfig.getCountryCode();
            }
        });
    }

    private void queryAllPurchases(IRunnableWith<Boolean> finished) {
        // Emptied first so purchases no longer owned drop out; the SUBS query then chains into the
        // INAPP query, so both results land in the map.
        activePurchases.clear();
        queryPurchases(BillingClient.ProductType.SUBS, subscriptionSuccess -> {
            queryPurchases(BillingClient.ProductType.INAPP, inappSuccess -> {
                // Reports success only when both queries succeeded, but an access broadcast is
                // sent when at least one did.
                finished.run(subscriptionSuccess && inappSuccess);
                if (subscriptionSuccess || inappSuccess) {
                    broadcastAuthorisationUpdated(Authorisation.ChangeType.access, null, null);
                }
            });
        });
    }

    private void queryPurchases(String productType, IRunnableWith<Boolean> finished) {
        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();

        billingClient.queryPurchasesAsync(queryParams, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Passing false stops query results from starting another store update and
                // verification.
                processPurchases(false, list, productType);
                finished.run(true);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                App.getLog().d("Google Play - Store unavailable for %s queryPurchases", productType);
                storeAvailable = false;
                updatingStoreStatus = false;
                finished.run(false);
            } else {
                App.getLog().d("Google Play - failed to query %s purchases (%d)", productType, billingResult.getResponseCode());
                finished.run(false);
            }
        });
    }

    /**
     * Queue batches are always looked up as one-time (INAPP) products.
     */
    private void queryProductSkus(Set<String> skus) {
        if (skus.isEmpty())
            return;

        executeServiceRequest(() -> {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String sku : skus) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetails) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    StringBuilder debugOutput = new StringBuilder("Google Play - Updated details for ");
                    for (ProductDetails sd : productDetails.getProductDetailsList()) {
                        // Unfetched products are only logged with their status code and stay out
                        // of the cache, so a later updateProducts asks for them again.
                        productCache.put(sd.getProductId(), sd);
                        debugOutput.append(sd.getProductId());
                        debugOutput.append("; ");
                    }
                    for (UnfetchedProduct up : productDetails.getUnfetchedProductList()) {
                        debugOutput.append(up.getProductId());
                        debugOutput.append("(!");
                        debugOutput.append(up.getStatusCode());
                        debugOutput.append("); ");
                    }
                    App.getLog().d("%s", debugOutput.toString());
                }
            });
        });
    }

    private void querySubscriptionSkus(Runnable finished) {
        if (!subscriptionIds.isEmpty()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String sku : subscriptionIds) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.SUBS).build());
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            // Subscription details go into productCache and availableSubscriptions; finished runs
            // whether or not the query succeeded.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetails) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    StringBuilder debugOutput = new StringBuilder("Google Play - Updated details for ");
                    for (ProductDetails sd : productDetails.getProductDetailsList()) {
                        String productId = sd.getProductId();
                        productCache.put(productId, sd);
                        // Only configured ids are added to availableSubscriptions, keeping that
                        // map limited to subscriptions this object manages.
                        if (subscriptionIds.contains(productId)) {
                            debugOutput.append(productId);
                            debugOutput.append("; ");
                            availableSubscriptions.put(productId, sd);
                        }
                    }
                    for (UnfetchedProduct up : productDetails.getUnfetchedProductList()) {
                        debugOutput.append(up.getProductId());
                        debugOutput.append("(!");
                        debugOutput.append(up.getStatusCode());
                        debugOutput.append("); ");
                    }
                    App.getLog().d("%s", debugOutput.toString());
                }
                if (finished != null) {
                    finished.run();
                }
            });
        } else if (finished != null) {
            finished.run();
        }
    }

    private void startBillingClient(Runnable finished) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup marks the store available and runs finished; on failure
                // the waiting request is dropped.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    App.getLog().d("Google Play - Store ready");
                    storeAvailable = true;
                    // Every successful connection announces an access change so listeners can
                    // recheck store-dependent state.
                    broadcastAuthorisationUpdated(Authorisation.ChangeType.access, null, null);
                    finished.run();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                App.getLog().d("Google Play - Store unavailable");
                storeAvailable = false;
                updatingStoreStatus = false;
            }
        });
    }

    /**
     * When disconnected the request runs only after a successful reconnect; if setup fails it
     * never runs.
     */
    private void executeServiceRequest(Runnable finished) {
        if (storeAvailable) {
            finished.run();
        } else {
            startBillingClient(finished);
        }
    }

    /**
     * The bundle always carries "provider" and "type"; "identifier" and "extra" are added only
     * when not null.
     */
    protected static void broadcastAuthorisationUpdated(Authorisation.ChangeType changeType, String productIdentifier, Serializable extra) {
        Bundle data = new Bundle();
        data.putString("provider", storeName);
        data.putSerializable("type", changeType);
        if (productIdentifier != null) {
            data.putString("identifier", productIdentifier);
        }
        if (extra != null) {
            data.putSerializable("extra", extra);
        }
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.AuthorisationUpdated, data);
    }

    /**
     * Read while building the verification body; null adds nothing to it.
     */
    public String getDefaultParams() { return defaultParams; }
    @Override
    public void setDefaultParams(String defaultParams) { this.defaultParams = defaultParams; }

    /**
     * Refreshes subscription details only; finished runs when the query answers, or at once when
     * no subscription ids are configured.
     */
    public void updateSubscriptions(Runnable finished) {
        querySubscriptionSkus(finished);
    }

    /**
     * Keeps "productId/basePlanId" strings whose product has cached details, in canonical form.
     * Example: ["news/monthly", "old/yearly"] with only "news" cached gives ["news/monthly"].
     */
    public List<String> getActiveSubscriptionIds(List<String> subscriptions) {
        return subscriptions.stream()
                .map(o -> Subscription.parse(o))
                .filter(s -> productCache.containsKey(s.getProductId()))
                .map(Subscription::toString)
                .collect(Collectors.toList());
    }
}
