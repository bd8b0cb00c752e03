// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing 8.x is not served): what a purchase flow is for.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingFlowParams {

    final List<ProductDetailsParams> productDetailsParamsList;
    @Nullable final SubscriptionUpdateParams subscriptionUpdateParams;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList,
                              @Nullable SubscriptionUpdateParams subscriptionUpdateParams) {
        this.productDetailsParamsList = productDetailsParamsList;
        this.subscriptionUpdateParams = subscriptionUpdateParams;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        @Nullable private SubscriptionUpdateParams subscriptionUpdateParams;

        private Builder() {}

        @NonNull
        public Builder setProductDetailsParamsList(@NonNull List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        @NonNull
        public Builder setSubscriptionUpdateParams(@NonNull SubscriptionUpdateParams subscriptionUpdateParams) {
            this.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        @NonNull
        public BillingFlowParams build() {
            if (productDetailsParamsList == null || productDetailsParamsList.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided");
            }
            return new BillingFlowParams(Collections.unmodifiableList(productDetailsParamsList), subscriptionUpdateParams);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        @Nullable final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, @Nullable String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        @NonNull
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            @Nullable private String offerToken;

            private Builder() {}

            @NonNull
            public Builder setProductDetails(@NonNull ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            @NonNull
            public Builder setOfferToken(@NonNull String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /** Which subscription this one replaces; the fake store keeps no replacement history. */
            @NonNull
            public Builder setSubscriptionProductReplacementParams(
                    @NonNull SubscriptionProductReplacementParams subscriptionProductReplacementParams) {
                if (subscriptionProductReplacementParams == null) {
                    throw new NullPointerException("subscriptionProductReplacementParams");
                }
                return this;
            }

            /** A subscription needs the offer token of one of its offers. */
            @NonNull
            public ProductDetailsParams build() {
                if (productDetails == null) throw new IllegalArgumentException("ProductDetails is required");
                if (productDetails.getSubscriptionOfferDetails() != null && offerToken == null) {
                    throw new IllegalArgumentException("offerToken is required for subscriptions");
                }
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }

        public static final class SubscriptionProductReplacementParams {
            private SubscriptionProductReplacementParams() {}

            @NonNull
            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private String oldProductId;

                private Builder() {}

                @NonNull
                public Builder setOldProductId(@NonNull String oldProductId) {
                    this.oldProductId = oldProductId;
                    return this;
                }

                /**
                 * The mode is ignored and never stored, whereas the library's builder keeps it for
                 * the purchase flow.
                 */
                @NonNull
                public Builder setReplacementMode(int replacementMode) {
                    return this;
                }

                @NonNull
                public SubscriptionProductReplacementParams build() {
                    if (oldProductId == null) throw new IllegalArgumentException("Old product id must be set");
                    return new SubscriptionProductReplacementParams();
                }
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        final String oldPurchaseToken;

        private SubscriptionUpdateParams(String oldPurchaseToken) {
            this.oldPurchaseToken = oldPurchaseToken;
        }

        @NonNull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Only the old purchase token is kept; the library's builder also takes a replacement mode
         * through setSubscriptionReplacementMode(), which this stub lacks.
         */
        public static final class Builder {
            private String oldPurchaseToken;

            private Builder() {}

            @NonNull
            public Builder setOldPurchaseToken(@NonNull String oldPurchaseToken) {
                this.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            @NonNull
            public SubscriptionUpdateParams build() {
                if (oldPurchaseToken == null) throw new IllegalArgumentException("Old purchase token must be set");
                return new SubscriptionUpdateParams(oldPurchaseToken);
            }
        }
    }
}
