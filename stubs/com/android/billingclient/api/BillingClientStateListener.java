// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing 8.x is not served).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}
