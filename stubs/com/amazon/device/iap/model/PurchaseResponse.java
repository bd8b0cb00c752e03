// Stand-in for com.amazon.device.iap.model.PurchaseResponse (the Amazon Appstore SDK is not served): the answer to
// PurchasingService.purchase, with the receipt when the customer paid.
package com.amazon.device.iap.model;

/**
 * Unlike the Appstore's, it carries no UserData.
 */
public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The receipt; null unless the purchase was successful. */
    public Receipt getReceipt() {
        return receipt;
    }
}
