// Stand-in for com.android.billingclient.api.BillingConfig (Play Billing 8.x is not served): the country of the store account.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    @NonNull
    public String getCountryCode() {
        return countryCode;
    }
}
