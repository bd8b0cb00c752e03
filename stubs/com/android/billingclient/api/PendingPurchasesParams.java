// Stand-in for com.android.billingclient.api.PendingPurchasesParams (Play Billing 8.x is not served): which pending purchases the app handles.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class PendingPurchasesParams {
    final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        this.oneTimeProducts = oneTimeProducts;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {}

        @NonNull
        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        /**
         * This builds even when enableOneTimeProducts() was never called, where the library's
         * build() throws.
         */
        @NonNull
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
