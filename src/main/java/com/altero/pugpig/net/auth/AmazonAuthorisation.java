package com.altero.pugpig.net.auth;

/**
 * The old framework's Amazon Appstore provider for single purchases: the Amazon subscription
 * provider (AmazonManager) that also says which products the store sells.
 */
public class AmazonAuthorisation extends AmazonSubscriptionAuthorisation {

    public AmazonAuthorisation(String endPoint, String parentSubscriptionSku, String deviceIdentity) {
        super(endPoint, parentSubscriptionSku, deviceIdentity);
    }

    /** The store has the product when it has given a price for it. */
    public boolean canPurchaseProductIdentifier(String productIdentifier) {
        // A product counts as purchasable only once the store has given its price, so this answers
        // false until that price has arrived.
        return price(productIdentifier) != null;
    }
}
