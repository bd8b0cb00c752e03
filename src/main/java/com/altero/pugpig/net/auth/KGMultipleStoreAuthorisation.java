/*
 * Fronts up to three store-specific Authorisation objects (Amazon, Google Play and a test store)
 * and routes each call to the one picked by findStoreToBuyFrom. The add methods configure the
 * stores; a store whose constructor throws stays unset and is treated as absent. The chosen store
 * is cached in a static field shared by all instances, so once a store is picked, later calls use
 * it without checking again. hasPurchasedProductIdentifier is the exception, asking every
 * configured store.
 */
package com.altero.pugpig.net.auth;

import com.amazon.device.iap.model.PurchaseResponse;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.auth.google.GoogleAuthorisation;
import com.altero.pugpig.net.auth.google.Purchase;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.DeviceIdentity;

/*
 * Does all the checks for which store to authorise with and then passes the data to the right class
 */

public class KGMultipleStoreAuthorisation implements Authorisation {
    protected Authorisation amazonAuthorisation;
    protected Authorisation googleAuthorisation;
    protected Authorisation testStoreAuthorisation;
    /**
     * Static, so one choice is shared by all instances; UNDEFINED means no store has been picked
     * yet.
     */
    static Store storeToBuyFrom = Store.UNDEFINED;

    enum Store {
        UNDEFINED,
        AMAZON_STORE,
        GOOGLE_STORE,
        TEST_STORE
    }

    /**
     * Records the choice and returns it so findStoreToBuyFrom can cache and return in one
     * statement.
     */
    private Store setStoreToBuyFrom(Store newValue) {
        storeToBuyFrom = newValue;
        return storeToBuyFrom;
    }

    public void addAmazon(String endPoint, String parentSubscriptionSku) {
        // If construction throws, amazonAuthorisation keeps its previous value (null if never
        // set), so store selection skips Amazon.
        try {
            amazonAuthorisation = new AmazonAuthorisation(endPoint, parentSubscriptionSku, DeviceIdentity.deviceIdentity());
        } catch (Exception e) {
            Object[] args = {e.getLocalizedMessage()};
        }
    }

    public void addGoogle(String endPoint, String parentSubscriptionSku) {
        // Set up details for Google
        GoogleAuthorisation.setPublicKey(PPConfig.sharedConfig().googlePlayPublicKey());

        try {
            GoogleAuthorisation.setTestMode(PPConfig.isDevelopmentMode());
           	googleAuthorisation = new GoogleAuthorisation(endPoint, parentSubscriptionSku, DeviceIdentity.deviceIdentity());
        } catch (Exception e) {
            Object[] args = {e.getLocalizedMessage()};
        }
    }

    public void addTestStore(String endPoint, String parentSubscriptionSku) {
        // Only the subscription SKU is used; endPoint is not passed on.
        testStoreAuthorisation = new TestStoreAuthorisation(parentSubscriptionSku);
    }

    /**
     * Asks only the selected store; with no store selected, or the selected store not configured,
     * the answer is false.
     */
    public boolean canPurchaseProductIdentifier(String productIdentifier) {
        switch(findStoreToBuyFrom()) {
            case AMAZON_STORE:
                if (amazonAuthorisation != null) {
                    if (((AmazonAuthorisation) amazonAuthorisation).canPurchaseProductIdentifier(productIdentifier)) {
                        return true;
                    }
                }
                break;
            case GOOGLE_STORE:
                if (googleAuthorisation != null) {
                    if (((GoogleAuthorisation) googleAuthorisation).canPurchaseProductIdentifier(productIdentifier)) {
                        return true;
                    }
                }
                break;
            case TEST_STORE:
                if (testStoreAuthorisation != null) {
                    if (((TestStoreAuthorisation) testStoreAuthorisation).canPurchaseProductIdentifier(productIdentifier)) {
                        return true;
                    }
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Returns at the first source that decides, in the numbered order below. Only a non-UNDEFINED
     * result is stored, so a call that ends at step 8 leaves the next call to try every step
     * again.
     */
    Store findStoreToBuyFrom()
    {
        if (storeToBuyFrom != Store.UNDEFINED)
            return storeToBuyFrom;

        // 1) Has the app been configured to require a store (app_store resource), even if both are installed
        String requiredStore = Application.context().getResources().getString(R.string.app_store);
        // app_store must equal amazon or googleplay exactly to force a store, whether or not that
        // store was added; any other value falls through to detection.
        if (requiredStore.equals("amazon")) return setStoreToBuyFrom(Store.AMAZON_STORE);
        if (requiredStore.equals("googleplay")) return setStoreToBuyFrom(Store.GOOGLE_STORE);

        // 2) Test store config is provided and we're in Developer Mode on the app
        if (testStoreAuthorisation != null && PPConfig.isDevelopmentMode()) return setStoreToBuyFrom(Store.TEST_STORE);

        // 3) Reads the InstallerPackageName and checks if it's a Google or Amazon app and if we have configured for that
        try {
            // getInstallerPackageName throws if the package is not found; any exception here skips
            // on to the availability checks.
            String installer = Application.context().getPackageManager().getInstallerPackageName(Application.context().getPackageName());

            if ("com.android.vending".equals(installer) && (googleAuthorisation != null)) return setStoreToBuyFrom(Store.GOOGLE_STORE);
            if ("com.amazon.venezia".equals(installer) && (amazonAuthorisation != null)) return setStoreToBuyFrom(Store.AMAZON_STORE);
        } catch (Exception ignored) {}

        // 4) Checks to see if the Amazon store can be contacted
        Boolean amazonStoreAvailable = null;
        // amazonStoreAvailable stays null if Amazon is absent, is neither Amazon class, or the
        // check throws, so step 6 applies only to an explicit false.
        try {
            if (amazonAuthorisation != null) {
                if (amazonAuthorisation instanceof AmazonAuthorisation) {
                    amazonStoreAvailable = ((AmazonAuthorisation) amazonAuthorisation).storeIsAvailable();
                }
                if (amazonAuthorisation instanceof AmazonSubscriptionAuthorisation) {
                    amazonStoreAvailable = ((AmazonSubscriptionAuthorisation) amazonAuthorisation).storeIsAvailable();
                }

                // Boolean.TRUE.equals treats a null flag as not available instead of failing on
                // unboxing.
                if (Boolean.TRUE.equals(amazonStoreAvailable)) {
                    return setStoreToBuyFrom(Store.AMAZON_STORE);
                }
            }
        } catch (Exception ignored) {}

        // 5) Checks to see if the Google Play store can be contacted
        if ((googleAuthorisation != null) && (Boolean.TRUE.equals(((GoogleAuthorisation) googleAuthorisation).storeIsAvailable()))) return setStoreToBuyFrom(Store.GOOGLE_STORE);

        // 6) Amazon is configured and reported the store as unavailable, so still use Amazon
        if (amazonAuthorisation != null && Boolean.FALSE.equals(amazonStoreAvailable)) return setStoreToBuyFrom(Store.AMAZON_STORE);

        // 7) In Dev mode, fall back to Google if configured
        if ((googleAuthorisation != null) && PPConfig.isDevelopmentMode()) return setStoreToBuyFrom(Store.GOOGLE_STORE);

        // 8) We give up - undefined store at this stage
        return Store.UNDEFINED;
    }

    /**
     * Amazon yields an empty string rather than a currency; with no store selected the result is
     * null.
     */
    public String getPriceCurrency(String productIdentifier) {
        String currencySymbol = null;
        switch (findStoreToBuyFrom()) {
            case AMAZON_STORE:
                currencySymbol = "";
                break;
            case GOOGLE_STORE:
                currencySymbol = (googleAuthorisation != null) ? ((GoogleAuthorisation) googleAuthorisation).priceCurrency(productIdentifier) : null;
                break;
            case TEST_STORE:
                currencySymbol = (testStoreAuthorisation != null) ? ((TestStoreAuthorisation) testStoreAuthorisation).priceCurrency(productIdentifier) : null;
            default:
                break;
        }
        return currencySymbol;
    }

    /**
     * There is no Amazon case, so with Amazon selected the value is 0, as it is with no store.
     */
    public double getPriceValue(String productIdentifier) {
        double priceValue = 0;
        switch (findStoreToBuyFrom()) {
            case GOOGLE_STORE:
                priceValue = (googleAuthorisation != null) ? ((GoogleAuthorisation) googleAuthorisation).priceValue(productIdentifier) : 0;
                break;
            case TEST_STORE:
                priceValue = (testStoreAuthorisation != null) ? ((TestStoreAuthorisation) testStoreAuthorisation).priceValue(productIdentifier) : 0;
            default:
                break;
        }
        return priceValue;
    }

    /**
     * Any other type, including null, gives null.
     */
    public String getTransactionId(Object responseData) {
        // responseData is either an Amazon PurchaseResponse or a Google Purchase
        if (responseData instanceof PurchaseResponse) {
            return ((PurchaseResponse) responseData).getReceipt().getReceiptId();
        }
        else if (responseData instanceof Purchase) {
            return ((Purchase) responseData).getOrderId();
        }
        return null;
    }

    @Override
    public boolean hasPurchasedProductIdentifier(String identifier) {
        // Checks every configured store regardless of the selected one, in the order Amazon,
        // Google, test store; an exception from Amazon or Google counts as not purchased there.
        // For example, a Google purchase is still found while Amazon is the selected store.
        boolean result;
        try {
            result = amazonAuthorisation != null && amazonAuthorisation.hasPurchasedProductIdentifier(identifier);
            if (result) return true;
        } catch (Exception e) {

        }
        try {
            result = googleAuthorisation != null && googleAuthorisation.hasPurchasedProductIdentifier(identifier);
            if (result) return true;
        } catch (Exception e) {

        }
        result = testStoreAuthorisation != null && testStoreAuthorisation.hasPurchasedProductIdentifier(identifier);
        return result;
    }

    @Override
    public String key() {
        // With no store selected, or the selected one unconfigured, the key is null.
        String key = null;
        switch (findStoreToBuyFrom()) {
            case AMAZON_STORE:
                key = (amazonAuthorisation != null) ? amazonAuthorisation.key() : null;
                break;
            case GOOGLE_STORE:
                key = (googleAuthorisation != null) ? googleAuthorisation.key() : null;
                break;
            case TEST_STORE:
                key = (testStoreAuthorisation != null) ? testStoreAuthorisation.key() : null;
            default:
                break;
        }
        return key;
    }

    /**
     * Casts to the concrete store classes because price is not called through the Authorisation
     * interface here; with no store selected it returns null.
     */
    public String price(String identifier) {
        String price = null;
        switch (findStoreToBuyFrom()) {
            case AMAZON_STORE:
                price = (amazonAuthorisation != null) ? ((AmazonAuthorisation) amazonAuthorisation).price(identifier) : null;
                break;
            case GOOGLE_STORE:
                price = (googleAuthorisation != null) ? ((GoogleAuthorisation) googleAuthorisation).price(identifier) : null;
                break;
            case TEST_STORE:
                price = (testStoreAuthorisation != null) ? ((TestStoreAuthorisation) testStoreAuthorisation).price(identifier) : null;
            default:
                break;
        }
        return price;
    }

    @Override
    public void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler completionHandler) {
        // The handler is passed on unchanged, so the selected store alone decides when and with
        // what it is called.
        switch(findStoreToBuyFrom()) {
            case AMAZON_STORE:
                Object[] argsAmazon = {productIdentifier, storeToBuyFrom};
                amazonAuthorisation.requestCredentialsForProductIdentifier(productIdentifier, completionHandler);
                break;
            case GOOGLE_STORE:
                Object[] argsGoogle = {productIdentifier, storeToBuyFrom};
                googleAuthorisation.requestCredentialsForProductIdentifier(productIdentifier, completionHandler);
                break;
            case TEST_STORE:
                Object[] argsTest = {productIdentifier, storeToBuyFrom};
                testStoreAuthorisation.requestCredentialsForProductIdentifier(productIdentifier, completionHandler);
                break;
            default:
                // No store available: report an error to the caller
                completionHandler.run(productIdentifier, null, null, null, new AuthError(-1));
                break;
        }
    }
}
