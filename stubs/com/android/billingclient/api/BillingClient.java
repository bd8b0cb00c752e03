// Stand-in for com.android.billingclient.api.BillingClient (Play Billing 8.x is not served): a client of the in-process FakePlayStore. It
// connects at once, lists only what a test put into the store, and never takes a payment: a purchase flow for an
// available product ends as cancelled by the user. Callbacks arrive on the main thread, as from Play.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    /**
     * Only the codes this class returns are declared here, while Play Billing also defines others,
     * such as BILLING_UNAVAILABLE (3) and ERROR (6).
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final boolean autoServiceReconnection;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener, boolean autoServiceReconnection) {
        this.purchasesUpdatedListener = listener;
        this.autoServiceReconnection = autoServiceReconnection;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        // The context is only null-checked and is not kept, unlike Play Billing, whose client
        // binds to the Play Store service through it.
        if (context == null) throw new NullPointerException("context");
        return new Builder();
    }

    public static final class Builder {
        @Nullable private PurchasesUpdatedListener listener;
        private boolean autoServiceReconnection;
        @Nullable private PendingPurchasesParams pendingPurchasesParams;

        private Builder() {}

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Requests made while disconnected reconnect first instead of failing with SERVICE_DISCONNECTED. */
        @NonNull
        public Builder enableAutoServiceReconnection() {
            autoServiceReconnection = true;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases(@NonNull PendingPurchasesParams pendingPurchasesParams) {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported");
            }
            return new BillingClient(listener, autoServiceReconnection);
        }
    }

    public void startConnection(@NonNull BillingClientStateListener listener) {
        connected = true;
        mainThread.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * Checks the flow against the store and answers OK when the purchase screen would open; the screen is then
     * dismissed unpaid, reported to the PurchasesUpdatedListener as USER_CANCELED.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        // The activity is only null-checked and no screen is started on it, unlike Play Billing,
        // which opens its purchase screen over this activity.
        if (activity == null) throw new NullPointerException("activity");
        if (!ensureConnected()) return disconnected();
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            ProductDetails requested = item.productDetails;
            boolean subscription = ProductType.SUBS.equals(requested.getProductType());
            ProductDetails inStore = FakePlayStore.product(requested.getProductId(), requested.getProductType());
            if (inStore == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
            }
            if (subscription && !hasOffer(inStore, item.offerToken)) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token");
            }
            if (FakePlayStore.owns(requested.getProductId())) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            }
        }
        if (params.subscriptionUpdateParams != null
                && !FakePlayStore.hasToken(params.subscriptionUpdateParams.oldPurchaseToken)) {
            return result(BillingResponseCode.ITEM_NOT_OWNED, "The subscription to replace is not owned");
        }
        mainThread.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "The purchase was not paid"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        BillingResult answer;
        if (!ensureConnected()) {
            answer = disconnected();
        } else if (FakePlayStore.acknowledge(params.getPurchaseToken())) {
            answer = result(BillingResponseCode.OK, "");
        } else {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        }
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** The account country is taken to be the device's. */
    public void getBillingConfigAsync(@NonNull GetBillingConfigParams params,
                                      @NonNull BillingConfigResponseListener listener) {
        if (!ensureConnected()) {
            mainThread.post(() -> listener.onBillingConfigResponse(disconnected(), null));
            return;
        }
        BillingConfig config = new BillingConfig(Locale.getDefault().getCountry());
        mainThread.post(() -> listener.onBillingConfigResponse(result(BillingResponseCode.OK, ""), config));
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
        if (!ensureConnected()) {
            mainThread.post(() -> listener.onQueryPurchasesResponse(disconnected(), Collections.emptyList()));
            return;
        }
        List<Purchase> purchases = FakePlayStore.purchases(params.getProductType());
        mainThread.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
                                         @NonNull ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> missing = new ArrayList<>();
        if (!ensureConnected()) {
            QueryProductDetailsResult empty = new QueryProductDetailsResult(found, missing);
            mainThread.post(() -> listener.onProductDetailsResponse(disconnected(), empty));
            return;
        }
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = FakePlayStore.product(product.productId, product.productType);
            if (details != null) {
                found.add(details);
            } else {
                missing.add(new UnfetchedProduct(product.productId, UnfetchedProduct.StatusCode.PRODUCT_NOT_FOUND));
            }
        }
        QueryProductDetailsResult answer = new QueryProductDetailsResult(found, missing);
        mainThread.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), answer));
    }

    // ---- test hooks: the only way products and purchases get into the fake store ----

    /** Test hook: offers a product, given as ProductDetails JSON, for sale. */
    public static void addProductForTest(@NonNull String productDetailsJson) throws JSONException {
        FakePlayStore.addProduct(productDetailsJson);
    }

    /** Test hook: gives the account a purchase of {@code productType} (ProductType.INAPP or SUBS). */
    public static void addPurchaseForTest(@NonNull String productType, @NonNull Purchase purchase) {
        FakePlayStore.addPurchase(productType, purchase);
    }

    /** Test hook: empties the store again. */
    public static void resetStoreForTest() {
        FakePlayStore.reset();
    }

    // ---- internals ----

    private boolean ensureConnected() {
        // Reconnecting here only sets the flag and cannot fail, unlike Play Billing, which rebinds
        // to the Play service. Nothing in this class sets connected back to false, so once
        // connected the client stays connected.
        if (!connected && autoServiceReconnection) {
            connected = true;
        }
        return connected;
    }

    private static boolean hasOffer(ProductDetails product, @Nullable String offerToken) {
        for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) return true;
        }
        return false;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.of(responseCode, debugMessage);
    }
}
