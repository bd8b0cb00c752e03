// Stand-in for com.amazon.device.iap.model.Receipt (the Amazon Appstore SDK is not served): one purchase of the
// customer. For a subscription the sku is the parent sku; a cancelled or expired one is marked cancelled.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
