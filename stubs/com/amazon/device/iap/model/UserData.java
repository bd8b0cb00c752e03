// Stand-in for com.amazon.device.iap.model.UserData (the Amazon Appstore SDK is not served): the signed-in customer.
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
