/*
 * Extends Authorisation with app-store concerns. It covers price and title lookup per product
 * identifier, receipt text and file access, refreshing a set of products, starting a purchase from
 * an Activity, and querying store availability and the active country code.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface StoreAuthorisation extends Authorisation {
    String storeName();

    List<String> allowedIssues();

    File getReceiptsFile();

    String productPrice(final String productIdentifier);

    String productTitle(final String productIdentifier);

    String receipts();

    void updateProducts(Set<String> productIDSet);

    void purchaseProduct(final Activity activity, String productIdentifier);

    boolean isStoreAvailable();

    String activeCountryCode();
}
