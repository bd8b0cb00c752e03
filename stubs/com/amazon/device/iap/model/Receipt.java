// Stand-in for com.amazon.device.iap.model.Receipt (the Amazon appstore SDK is not served): inert; holds the
// receipt id the app reads.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;

    public Receipt(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getReceiptId() {
        return receiptId;
    }
}
