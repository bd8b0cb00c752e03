package com.altero.pugpig.net.auth;

import android.app.Activity;

import com.altero.pugpig.util.Dictionary;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DummyStoreAuthorisation implements StoreAuthorisation {

    @Override
    public String storeName() {
        return "DummyStore";
    }

    @Override
    public String productPrice(String productID) {
        return "";
    }

    @Override
    public String receipts() {
        return "";
    }

    @Override
    public List<String> allowedIssues() {
        // Collections.emptyList is immutable, so a caller that adds to this list gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public String subscriptionMessage() {
        return "";
    }

    @Override
    public String activeCountryCode() {
        return null;
    }

    @Override
    public File getReceiptsFile() {
        return null;
    }

    @Override
    public boolean hasPurchasedProductIdentifier(final String productIdentifier) {
        return false;
    }

    @Override
    public boolean hasPurchasedSubscription() {
        return false;
    }

    @Override
    public boolean isStoreAvailable() {
        // Reporting the store as unavailable lets callers tell that purchases cannot go through
        // here.
        return false;
    }

    @Override
    public String productTitle(final String productIdentifier) {
        return null;
    }

    /**
     * Nothing is started or reported back, so a caller waiting on a purchase result hears nothing
     * from this class.
     */
    @Override
    public void purchaseProduct(final Activity activity, final String productIdentifier) {

    }

    @Override
    public void setDefaultParams(final String params) {

    }

    @Override
    public void updateProducts(final Set<String> productIdentifiers) {

    }

    @Override
    public Dictionary userInfo() {
        return null;
    }
}
