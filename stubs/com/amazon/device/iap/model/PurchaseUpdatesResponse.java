// Stand-in for com.amazon.device.iap.model.PurchaseUpdatesResponse (the Amazon Appstore SDK is not served): the answer
// to PurchasingService.getPurchaseUpdates, one page of the customer's receipts.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    /** More receipts follow in a later page (asked for with getPurchaseUpdates(false)). */
    public boolean hasMore() {
        return hasMore;
    }
}
