package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

/**
 * A source of access to content: a subscription, single purchases, or credentials for downloading
 * a product. A provider implements the methods that apply to it; the others answer "nothing".
 */
public interface Authorisation {

    /** What changed, as reported in authorisation change notifications and broadcasts. */
    enum ChangeType {
        /**
         * These values are stored under "type" in the notification dictionaries that providers
         * post.
         */
        purchase, subscribe, error, access, userinfo, login
    }

    /**
     * Receives the credentials for a product: a server transaction id (or user id), a token or
     * receipt (or password) and extra data such as headers; or else an error.
     */
    interface AuthCompletionHandler {
        /**
         * On success error is null. On failure the credential arguments are null, as in the
         * default implementation below.
         */
        void run(String productIdentifier, String serverSideTransactionID, String authTokenOrReceipt, Dictionary authData, AuthError error);
    }

    /**
     * Providers that sell no single products grant none of them.
     */
    default boolean hasPurchasedProductIdentifier(String productIdentifier) {
        return false;
    }

    /** The key under which this provider's credentials are used, or null. */
    default String key() {
        return null;
    }

    /** A provider that grants no products reports the product as unavailable. */
    default void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler) {
        // The handler runs at once, on the caller's thread, before this method returns.
        handler.run(productIdentifier, null, null, null, new AuthError(-5));
    }

    default String subscriptionMessage() {
        return null;
    }

    default boolean hasPurchasedSubscription() {
        return false;
    }

    default void setDefaultParams(String params) {
    }

    default Dictionary userInfo() {
        return null;
    }
}
