// Stand-in for com.amazon.device.iap.model.UserDataResponse (the Amazon Appstore SDK is not served): the answer to
// PurchasingService.getUserData.
package com.amazon.device.iap.model;

public final class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The customer; null unless the request was successful. */
    public UserData getUserData() {
        return userData;
    }
}
