// Stand-in for com.amazon.device.iap.model.PurchaseResponse (the Amazon appstore SDK is not served): inert; holds
// the receipt the app reads.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    private final Receipt receipt;

    public PurchaseResponse(Receipt receipt) {
        this.receipt = receipt;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
