package com.altero.pugpig.net.auth.google;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.auth.GooglePlayAuthorisation;
import com.altero.pugpig.util.URLUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The old framework's Google Play subscription (one subscription SKU), on the app's Play Billing
 * provider (GooglePlayAuthorisation).
 */
public class GoogleSubscriptionAuthorisation extends GooglePlayAuthorisation {
    private final String sku;

    public GoogleSubscriptionAuthorisation(String endPoint, String sku, String deviceIdentity) {
        // A null SKU gives an empty product list, not a list holding null.
        super(URLUtils.URLWithString(endPoint), sku == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(sku)));
        this.sku = sku;
    }

    public boolean isSubscribed() {
        return hasPurchasedSubscription();
    }

    public String price() {
        return productPrice(sku);
    }

    /** Starts the store's purchase flow for the subscription over the screen in front. */
    public void subscribe() {
        // The flow runs over whatever screen Application.topActivity() answers at the time of the
        // call.
        subscribe(Application.topActivity(), sku);
    }
}
