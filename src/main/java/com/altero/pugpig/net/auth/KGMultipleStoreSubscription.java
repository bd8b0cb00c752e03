package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.auth.google.GoogleSubscriptionAuthorisation;

/** One subscription offered in the stores: its SKU, description, availability and Google provider. */
public class KGMultipleStoreSubscription {
    public String sku;
    public String description;
    public boolean available;
    public GoogleSubscriptionAuthorisation googleSubscriptionAuthorisation;

    public boolean googleStoreIsAvailable() {
        // A subscription with no Google provider counts as unavailable in the Google store.
        return googleSubscriptionAuthorisation != null && googleSubscriptionAuthorisation.isStoreAvailable();
    }
}
