// Stand-in for com.android.billingclient.api.UnfetchedProduct (Play Billing 8.x is not served): a requested product the store could not return.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class UnfetchedProduct {

    public @interface StatusCode {
        int PRODUCT_NOT_FOUND = 3;
    }

    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
