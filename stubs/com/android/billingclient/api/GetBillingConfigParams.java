// Stand-in for com.android.billingclient.api.GetBillingConfigParams (Play Billing 8.x is not served).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class GetBillingConfigParams {
    private GetBillingConfigParams() {}

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {}

        @NonNull
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
