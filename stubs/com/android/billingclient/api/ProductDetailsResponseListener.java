// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing 8.x is not served): the 8.x form with a QueryProductDetailsResult.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult result);
}
