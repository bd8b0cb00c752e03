// Stand-in for com.android.billingclient.api.QueryProductDetailsResult (Play Billing 8.x is not served): the products found and those not found.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;
    private final List<UnfetchedProduct> unfetchedProductList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<UnfetchedProduct> unfetchedProductList) {
        this.productDetailsList = Collections.unmodifiableList(productDetailsList);
        this.unfetchedProductList = Collections.unmodifiableList(unfetchedProductList);
    }

    @NonNull
    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    @NonNull
    public List<UnfetchedProduct> getUnfetchedProductList() {
        return unfetchedProductList;
    }
}
