// Stand-in for com.android.billingclient.api (Play Billing 8.x is not served): the store behind the stand-in BillingClient. It starts with
// no products and no purchases; only a test's own call (the BillingClient *ForTest hooks) adds them.
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FakePlayStore {

    private static final class Owned {
        final String productType;
        Purchase purchase;

        Owned(String productType, Purchase purchase) {
            this.productType = productType;
            this.purchase = purchase;
        }
    }

    private static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();
    private static final List<Owned> PURCHASES = new ArrayList<>();

    private FakePlayStore() {}

    static synchronized void addProduct(String productDetailsJson) throws JSONException {
        ProductDetails details = new ProductDetails(productDetailsJson);
        PRODUCTS.put(details.getProductId(), details);
    }

    static synchronized void addPurchase(String productType, Purchase purchase) {
        PURCHASES.add(new Owned(productType, purchase));
    }

    static synchronized void reset() {
        PRODUCTS.clear();
        PURCHASES.clear();
    }

    static synchronized ProductDetails product(String productId, String productType) {
        ProductDetails details = PRODUCTS.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Owned owned : PURCHASES) {
            if (owned.productType.equals(productType)) list.add(owned.purchase);
        }
        return list;
    }

    static synchronized boolean owns(String productId) {
        for (Owned owned : PURCHASES) {
            if (owned.purchase.getProducts().contains(productId)
                    && owned.purchase.getPurchaseState() != Purchase.PurchaseState.UNSPECIFIED_STATE) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean hasToken(String purchaseToken) {
        for (Owned owned : PURCHASES) {
            if (owned.purchase.getPurchaseToken().equals(purchaseToken)) return true;
        }
        return false;
    }

    /** Marks the purchased purchase with this token acknowledged; false when there is none. */
    static synchronized boolean acknowledge(String purchaseToken) {
        for (Owned owned : PURCHASES) {
            if (owned.purchase.getPurchaseToken().equals(purchaseToken)
                    && owned.purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.purchase = owned.purchase.acknowledged();
                return true;
            }
        }
        return false;
    }
}
