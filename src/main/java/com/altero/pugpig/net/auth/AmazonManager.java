package com.altero.pugpig.net.auth;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The app's one listener on the Amazon Appstore's purchasing service. It keeps the signed-in
 * Appstore user and the user's live receipts, keyed by the sku each receipt names (for a
 * subscription the Appstore names the parent sku, whichever term was bought). Changes are posted
 * as "KGAuthChangeNotification" from the "Amazon" provider. The service answers on the main thread.
 */
public class AmazonManager implements PurchasingListener {

    /** True once the Appstore has answered for a user, false when it could not; null until then. */
    public static Boolean storeIsAvailableFlag;

    /**
     * The one listener registered with the purchasing service; registerInstance creates it on
     * first use and reuses it after that.
     */
    private static AmazonManager instance;

    private String userId;
    /**
     * Only receipts that are not cancelled are kept here, so holding a key means holding a live
     * purchase.
     */
    private final Map<String, Receipt> receipts = new HashMap<>();
    /** Set while a full reading of the receipts is asked for: its first page replaces them all. */
    private boolean replacingReceipts;
    private final Map<String, String> prices = new HashMap<>();
    /**
     * Skus whose price has been requested. It stops price() from sending a second request while
     * one is open, and it is cleared when an answer fails so that the next call asks again.
     */
    private final HashSet<String> pricesAsked = new HashSet<>();
    /** The parent sku of each subscription purchase still waiting for its answer. */
    private final Map<RequestId, String> openSubscriptions = new HashMap<>();

    private AmazonManager() {
    }

    /**
     * The shared manager. Each call (re)registers it with the purchasing service and reads the
     * user and then all the user's receipts again.
     */
    public static synchronized AmazonManager registerInstance() {
        if (instance == null) {
            instance = new AmazonManager();
        }
        // The user data answer arrives in onUserDataResponse, which then starts a full reading of
        // the receipts. Each call therefore refreshes both the user and the receipts.
        PurchasingService.registerListener(Application.context(), instance);
        PurchasingService.getUserData();
        return instance;
    }

    /**
     * A null identifier or a null extra is left out of the dictionary rather than stored as null.
     */
    public static Dictionary buildNotificationDictionary(Authorisation.ChangeType changeType, String productIdentifier, Object extra) {
        Dictionary notificationDictionary = new Dictionary();
        notificationDictionary.setObject("Amazon", "provider");
        if (productIdentifier != null) {
            notificationDictionary.setObject(productIdentifier, "identifier");
        }
        notificationDictionary.setObject(changeType, "type");
        if (extra != null) {
            notificationDictionary.setObject(extra, "extra");
        }
        return notificationDictionary;
    }

    /** The Appstore's id of the signed-in user for this app, or null. */
    public String activeUserId() {
        return userId;
    }

    public boolean isLoggedIn() {
        return userId != null;
    }

    /** The user holds a receipt for the sku that is neither cancelled nor expired. */
    public boolean hasPurchased(String sku) {
        return receipts.containsKey(sku);
    }

    /** The receipt id of the user's live receipt for the sku, or null. */
    public String tokenForSku(String sku) {
        Receipt receipt = receipts.get(sku);
        return receipt != null ? receipt.getReceiptId() : null;
    }

    /** The store's price of the sku; null until the store has told it (the first call asks). */
    public String price(String sku) {
        String price = prices.get(sku);
        // add() is false for an sku already asked about, so each sku gets at most one request
        // until a failed answer clears the set.
        if (price == null && pricesAsked.add(sku)) {
            PurchasingService.getProductData(Collections.singleton(sku));
        }
        return price;
    }

    /** Starts the Appstore's purchase of a subscription term (child sku) of the parent sku. */
    public void subscribe(String subscriptionSku, String parentSubscriptionSku) {
        openSubscriptions.put(PurchasingService.purchase(subscriptionSku), parentSubscriptionSku);
    }

    private void post(Authorisation.ChangeType changeType, String productIdentifier, Object extra) {
        NotificationCenter.postNotification("KGAuthChangeNotification", this, buildNotificationDictionary(changeType, productIdentifier, extra));
    }

    private void readAllReceipts() {
        // Set before the request is sent, so that the first successful page can drop receipts the
        // store no longer reports.
        replacingReceipts = true;
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            // storeIsAvailableFlag is static, so it describes the store itself, not this one
            // instance.
            userId = response.getUserData().getUserId();
            storeIsAvailableFlag = true;
            readAllReceipts();
        } else {
            userId = null;
            storeIsAvailableFlag = false;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            // Asked again on the next call.
            pricesAsked.clear();
            return;
        }
        for (Map.Entry<String, Product> product : response.getProductData().entrySet()) {
            prices.put(product.getKey(), product.getValue().getPrice());
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // Removed whatever the outcome, so finished requests never build up. The value is null for
        // purchases not started through subscribe().
        String parentSku = openSubscriptions.remove(response.getRequestId());
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                // Keyed by the sku the receipt names; for a subscription that is the parent sku,
                // so hasPurchased(parent) becomes true.
                receipts.put(receipt.getSku(), receipt);
                post(Authorisation.ChangeType.subscribe, receipt.getSku(), response);
                break;
            case ALREADY_PURCHASED:
                // The user holds it already (perhaps bought on another device): read the receipts.
                readAllReceipts();
                break;
            default:
                // When parentSku is null, the error notification carries no identifier.
                post(Authorisation.ChangeType.error, parentSku, null);
                break;
        }
    }

    /**
     * A cancelled or expired receipt ends the access of the receipt it names; an older cancelled
     * receipt of the same sku leaves a newer live one in place.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            // The receipts known so far stay.
            replacingReceipts = false;
            return;
        }
        // Only the first page of a full reading clears the map. Later pages, and updates that are
        // not part of a full reading, only add to it.
        if (replacingReceipts) {
            receipts.clear();
            replacingReceipts = false;
        }
        for (Receipt receipt : response.getReceipts()) {
            if (!receipt.isCanceled()) {
                receipts.put(receipt.getSku(), receipt);
            } else {
                Receipt known = receipts.get(receipt.getSku());
                // A cancelled receipt removes the entry only if it is that same receipt. For
                // example, cancelled receipt "r1" leaves a stored live "r2" for the same sku
                // untouched.
                if (known != null && known.getReceiptId().equals(receipt.getReceiptId())) {
                    receipts.remove(receipt.getSku());
                }
            }
        }
        // The next page is read without a reset, and access is posted only once, after the last
        // page.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
        } else {
            post(Authorisation.ChangeType.access, null, null);
        }
    }
}
