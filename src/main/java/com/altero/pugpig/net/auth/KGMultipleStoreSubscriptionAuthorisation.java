/*
 * Combines several in-app stores behind one subscription authorisation. Amazon and the test store
 * each use a single authorisation held in inherited fields, while every Google product gets its
 * own authorisation stored on its subscription entry. The add methods register products in one
 * list and clear the matching cache. availableSubscriptions, the price lookups and subscribe all
 * branch on findStoreToBuyFrom, so the store chosen there decides which entries and authorisation
 * are used. Subscription status and credential requests instead go to the first store whose
 * authorisation reports a subscription, checked in the order Amazon, Google, test store.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.auth.google.GoogleAuthorisation;
import com.altero.pugpig.net.auth.google.GoogleSubscriptionAuthorisation;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.DeviceIdentity;

import java.util.ArrayList;

public class KGMultipleStoreSubscriptionAuthorisation extends KGMultipleStoreAuthorisation {

	/**
	 * Every registered product across all stores, in add order. Google entries are recognised by a
	 * non-null googleSubscriptionAuthorisation, while Amazon and test store entries leave it null.
	 */
	private final ArrayList<KGMultipleStoreSubscription> subscriptions = new ArrayList<KGMultipleStoreSubscription>();
	/**
	 * Per-store filtered views built lazily by availableSubscriptions, and set back to null by the
	 * matching add method so the next call rebuilds them.
	 */
	private ArrayList<KGMultipleStoreSubscription> availableAmazonCache;
	private ArrayList<KGMultipleStoreSubscription> availableGoogleCache;
	private ArrayList<KGMultipleStoreSubscription> availableTestStoreCache;

	/**
	 * Get the authorisation of the first store the user is subscribed to.
	 * @return the Amazon, Google or test store authorisation, or null
	 */
	private Authorisation subscribedStore() {
		// Each store check sits in its own try, so an exception from the cast or the status call
		// is swallowed and the search moves on to the next store.
		try {
			if(amazonAuthorisation != null && ((AmazonSubscriptionAuthorisation)amazonAuthorisation).isSubscribed()) {
				return amazonAuthorisation;
			}
		} catch(Exception e) {}
    	if(subscriptions != null) {
    		// Google entries are checked in add order and the first subscribed one wins; an entry
    		// that throws is skipped rather than ending the loop.
    		for(int i=0; i<subscriptions.size(); i++) {
    			try {
        			KGMultipleStoreSubscription subscription = subscriptions.get(i);
        			if(subscription != null && subscription.googleSubscriptionAuthorisation != null) {
        				if(subscription.googleSubscriptionAuthorisation.isSubscribed()) {
        					return subscription.googleSubscriptionAuthorisation;
        				}
        			}
    			} catch(Exception e) {}
			}
    	}
		try {
			if(testStoreAuthorisation != null && ((TestStoreAuthorisation)testStoreAuthorisation).isSubscribed()) {
				return testStoreAuthorisation;
			}
		} catch(Exception e) {}
    	// Reached when no store reports a subscription, which isSubscribed and
    	// requestCredentialsForProductIdentifier treat as not subscribed.
    	return null;
    }

	public void addAmazon(String key, String secret, String productID, String productTitle, boolean availableForPurchase) {
		try {
	    	// Only the first call creates the Amazon authorisation; later calls reuse it, so their
	    	// key and secret are ignored while their product is still listed.
	    	if(amazonAuthorisation == null) {
	    		amazonAuthorisation = new AmazonSubscriptionAuthorisation(
	    				key, secret,
	    				DeviceIdentity.deviceIdentity());
	    	}

    		KGMultipleStoreSubscription subscription = new KGMultipleStoreSubscription();
			subscription.sku = productID;
			subscription.description = productTitle;
			subscription.available = availableForPurchase;
			subscriptions.add(subscription);

			// Dropping the Amazon cache makes the next availableSubscriptions call include the new
			// entry; if anything above throws, nothing is added and the cache stays.
			availableAmazonCache = null;
		} catch(Exception e) {}
	}

	public void addGoogle(String devKey, String productId, String productTitle, boolean availableForPurchase) {
		// The public key from the shared config is set before each Google product's authorisation
		// is created.
		GoogleAuthorisation.setPublicKey(PPConfig.sharedConfig().googlePlayPublicKey());
		try {
			KGMultipleStoreSubscription subscription = new KGMultipleStoreSubscription();
			// Each Google product gets its own authorisation for its product id; if construction
			// throws, the exception is swallowed and the product is not listed.
			subscription.googleSubscriptionAuthorisation = new GoogleSubscriptionAuthorisation(devKey, productId, DeviceIdentity.deviceIdentity());

			subscription.sku = productId;
			subscription.description = productTitle;
			subscription.available = availableForPurchase;
			subscriptions.add(subscription);

			availableGoogleCache = null;
		} catch(Exception ex) {}
	}

    /**
     * Add a test store subscription with the given sku.
     */
	public
    void addTestStore(String productID, String productTitle, boolean availableForPurchase) {
    	// Each call replaces the shared test store authorisation with one for this product id. Its
    	// constructor throws outside development mode, and nothing here catches it, so the product
    	// is then not added.
    	testStoreAuthorisation = new TestStoreAuthorisation(productID);
		KGMultipleStoreSubscription subscription = new KGMultipleStoreSubscription();
		subscription.sku = productID;
		subscription.description = productTitle;
		subscription.available = availableForPurchase;
		subscriptions.add(subscription);

		availableTestStoreCache = null;
    }

    /**
     * @return An array of the subscriptions that can be purchased on
     * 		the store returned by <code>findStoreToBuyFrom()</code>.
     */
	public
	ArrayList<KGMultipleStoreSubscription> availableSubscriptions() {
		// The chosen store decides which cached view is built or returned; the same list object
		// comes back until an add method clears it.
		switch(findStoreToBuyFrom()) {
    	case AMAZON_STORE:
    		if(availableAmazonCache != null) return availableAmazonCache;
    		availableAmazonCache = new ArrayList<KGMultipleStoreSubscription>();
            for(KGMultipleStoreSubscription subscription: subscriptions) {
        		// Amazon keeps every available entry without a Google authorisation, so test store
        		// products registered alongside are included too.
        		if(subscription.googleSubscriptionAuthorisation != null) continue; // not a Google subscription
            	if(subscription.available == false) continue;
		    	availableAmazonCache.add(subscription);
            }
            return availableAmazonCache;
    	case GOOGLE_STORE:
    		if(availableGoogleCache != null) return availableGoogleCache;
    		availableGoogleCache = new ArrayList<KGMultipleStoreSubscription>();
            for(KGMultipleStoreSubscription subscription: subscriptions) {
            	if(subscription.googleSubscriptionAuthorisation == null) continue; // only Google subscriptions
            	if(subscription.available == false) continue;
		    	availableGoogleCache.add(subscription);
            }
            return availableGoogleCache;
     	case TEST_STORE:
    		if(availableTestStoreCache != null) return availableTestStoreCache;
    		availableTestStoreCache = new ArrayList<KGMultipleStoreSubscription>();
            for(KGMultipleStoreSubscription subscription: subscriptions) {
        		if(subscription.googleSubscriptionAuthorisation != null) continue; // not a Google subscription
            	if(subscription.available == false) continue;
		    	availableTestStoreCache.add(subscription);
            }
            return availableTestStoreCache;
     	}
    	// Any other store value yields a new empty list.
    	return new ArrayList<KGMultipleStoreSubscription>();
    }

	/**
	 * This method will call <code>KGMultipleStoreSubscription.googleStoreIsAvailable()</code>
	 * on all the subscriptions it has stored, and returns GOOGLE_STORE if any of them do.
	 * Otherwise the superclass decides.
	*/
	@Override
	Store findStoreToBuyFrom() {
    	// Only while no store has been chosen, the first entry whose Google store reports
    	// availability fixes GOOGLE_STORE in the shared field and is returned. Otherwise, and on
    	// later calls, the superclass decides.
    	if(storeToBuyFrom==Store.UNDEFINED) {
	        for(int i=0; i<subscriptions.size(); i++) {
	        	KGMultipleStoreSubscription subscription = subscriptions.get(i);
	        	if(subscription.googleStoreIsAvailable()) {
	        		storeToBuyFrom = Store.GOOGLE_STORE;
	                return storeToBuyFrom;
	        	}
	        }
    	}
    	return super.findStoreToBuyFrom();
    }

	@Override
    public String getPriceCurrency(String sku) {
    	String priceCurrency = null;
    	// Amazon reports an empty currency, Google uses the first Google entry whose sku matches,
    	// and the test store asks its authorisation; an unmatched sku or another store leaves
    	// null.
    	switch(findStoreToBuyFrom()) {
    	case AMAZON_STORE:
    		priceCurrency = "";
    		break;
    	case GOOGLE_STORE:

    		for(int i=0; i<subscriptions.size(); i++) {
    			KGMultipleStoreSubscription subscription = subscriptions.get(i);
    			if(subscription == null) continue;
    			if(subscription.googleSubscriptionAuthorisation == null) continue;
    			if(subscription.sku.equals(sku)) {
    				priceCurrency = subscription.googleSubscriptionAuthorisation.priceCurrency(sku);
    				return priceCurrency;
    			}
			}

    		break;
    	case TEST_STORE:
    		if(testStoreAuthorisation != null) {
            	TestStoreAuthorisation storeTestStoreAuthorisation = (TestStoreAuthorisation)testStoreAuthorisation;
            	priceCurrency = storeTestStoreAuthorisation.priceCurrency(sku);
        	}
    		break;
    	}
    	return priceCurrency;
    }

	@Override
    public double getPriceValue(String sku) {
		// The float literal widens to 0.0, which is returned for Amazon, for an sku with no Google
		// entry, and for any other store.
		double priceValue = 0.0f;
    	switch(findStoreToBuyFrom()) {
    	case AMAZON_STORE:
    		break;
    	case GOOGLE_STORE:

    		for(int i=0; i<subscriptions.size(); i++) {
    			KGMultipleStoreSubscription subscription = subscriptions.get(i);
    			if(subscription == null) continue;
    			if(subscription.googleSubscriptionAuthorisation == null) continue;
    			if(subscription.sku.equals(sku)) {
    				priceValue = subscription.googleSubscriptionAuthorisation.priceValue(sku);
    				return priceValue;
    			}
			}

    		break;
    	case TEST_STORE:
    		if(testStoreAuthorisation != null) {
            	TestStoreAuthorisation storeTestStoreAuthorisation = (TestStoreAuthorisation)testStoreAuthorisation;
            	priceValue = storeTestStoreAuthorisation.priceValue(sku);
        	}
    		break;
    	}
    	return priceValue;
    }

	@Override
	public boolean hasPurchasedProductIdentifier(String productIdentifier) {
		// Any product counts as purchased once any store reports a subscription; the identifier
		// itself is not checked.
		return isSubscribed();
	}

    public boolean isSubscribed() {
    	if(subscribedStore() != null) {
    		return true;
    	}
    	return false;
    }

    @Override
    public String price(String sku) {
    	String priceString = null;
    	// Amazon and the test store look up the price by sku on their shared authorisation. A
    	// Google entry's authorisation takes no sku because it covers a single product. Null
    	// results when nothing matches.
    	switch(findStoreToBuyFrom()) {
    	case AMAZON_STORE:
    		if(amazonAuthorisation == null) {
    			priceString = null;
    		} else {
		    	AmazonSubscriptionAuthorisation storeAmazonAuthorisation = (AmazonSubscriptionAuthorisation)amazonAuthorisation;
				priceString = storeAmazonAuthorisation.price(sku);
			}
    		break;
    	case GOOGLE_STORE:

    		for(int i=0; i<subscriptions.size(); i++) {
    			KGMultipleStoreSubscription subscription = subscriptions.get(i);
    			if(subscription == null) continue;
    			if(subscription.googleSubscriptionAuthorisation == null) continue;
    			if(subscription.sku.equals(sku)) {
    				priceString = subscription.googleSubscriptionAuthorisation.price();
    				return priceString;
    			}
			}

    		break;
    	case TEST_STORE:
    		if(testStoreAuthorisation == null) {
    			priceString = null;
    		} else {
		    	TestStoreAuthorisation storeTestStoreAuthorisation = (TestStoreAuthorisation)testStoreAuthorisation;
				priceString = storeTestStoreAuthorisation.price(sku);
			}
    		break;
    	}
    	return priceString;
    }

	/**
	 * Request authorisation credentials for the given product identifier
	 * from the store the user is subscribed to.
	 */
	@Override
	public void requestCredentialsForProductIdentifier(String productId, AuthCompletionHandler completionHandler) {
		// find SUBSCRIBED store
		Authorisation storeAuthorisation = subscribedStore();
		// Delegates to the first subscribed store in subscribedStore order; with none, the handler
		// is called at once with AuthError(-1) and no credentials.
		if(storeAuthorisation != null) {
			storeAuthorisation.requestCredentialsForProductIdentifier(productId, completionHandler);
			return;
		}
		// no subscribed store
		completionHandler.run(productId, null, null, null, new AuthError(-1));
	}

    /**
     * Call the sku-specific subscription type in amazon/google or test,
     * depending on what 'findStoreToBuyFrom()' says.
     */
	public void subscribe(String sku) {
    	// For Google, only the first entry with a matching sku subscribes, and an unknown sku does
    	// nothing; Amazon and the test store use their shared authorisation.
    	switch(findStoreToBuyFrom()){
    	case AMAZON_STORE:
        	if(amazonAuthorisation != null) {
        		AmazonSubscriptionAuthorisation amazonSubscriptionAuthorisation = (AmazonSubscriptionAuthorisation)amazonAuthorisation;
        		amazonSubscriptionAuthorisation.subscribe(sku);
        	}
        	break;
    	case GOOGLE_STORE:
    		for(int i=0; i<subscriptions.size(); i++) {
    			KGMultipleStoreSubscription subscription = subscriptions.get(i);
    			if(subscription == null) continue;
    			if(subscription.googleSubscriptionAuthorisation == null) continue;
    			if(subscription.sku.equals(sku)) {
    				subscription.googleSubscriptionAuthorisation.subscribe();
    				break;
    			}
			}
    		break;
    	case TEST_STORE:
        	if(testStoreAuthorisation != null) {
	    		TestStoreAuthorisation storeTestStoreAuthorisation = (TestStoreAuthorisation)testStoreAuthorisation;
        		storeTestStoreAuthorisation.subscribe();
	    	}
        	break;
    	default:
    		// Any store other than the three handled ones is rejected with an exception.
    		throw new IllegalArgumentException("No subscription store is available.");
    	}

    }

}
