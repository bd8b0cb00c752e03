// Stand-in for com.android.billingclient.api.BillingResult (Play Billing 8.x is not served): a response code and message.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Unlike the library, there is no getDebugMessage() or newBuilder(); only toString() shows the
 * message.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    static BillingResult of(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
