package com.altero.pugpig.net.auth.google;

import com.altero.pugpig.net.auth.GooglePlayAuthorisation;
import com.altero.pugpig.util.URLUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The old framework's Google Play provider for single purchases, on the app's Play Billing
 * provider (GooglePlayAuthorisation): the parent subscription, prices and availability come from it.
 */
public class GoogleAuthorisation extends GooglePlayAuthorisation {
    static String publicKey;
    static boolean testMode;

    public GoogleAuthorisation(String endPoint, String parentSubscriptionSku, String deviceIdentity) {
        // A null parent SKU gives an empty list, not a list holding null.
        super(URLUtils.URLWithString(endPoint), parentSubscriptionSku == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(parentSubscriptionSku)));
    }

    /** The licence key of the app's Play listing (purchases are verified by the endpoint). */
    public static void setPublicKey(String key) {
        // Static, so one key is shared by every instance.
        publicKey = key;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    /** The store has the product when it has given a price for it. */
    public boolean canPurchaseProductIdentifier(String productIdentifier) {
        // Any identifier with no price answers false, including an unknown one.
        return price(productIdentifier) != null;
    }

    public String price(String productIdentifier) {
        return productPrice(productIdentifier);
    }

    public Boolean storeIsAvailable() {
        return isStoreAvailable();
    }
}
