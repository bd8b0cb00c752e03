// Stand-in for com.amazon.device.iap.PurchasingService (the Amazon Appstore SDK is not served): an in-process
// Appstore with one signed-in customer, no priced products and no purchases. Answers go to the registered listener on
// the main thread, as from the Appstore. A purchase stays open (nothing paid, no answer) until a test's own call
// completes it; the store never completes one by itself.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

    /** The signed-in customer's id for this app, made once per process. */
    private static final String USER_ID = UUID.randomUUID().toString();

    private static PurchasingListener listener;
    private static final List<Receipt> receipts = new ArrayList<>();
    /** How many receipts the last purchase-updates answer reached, for the answers that give only new ones. */
    private static int receiptsReported;
    private static final ArrayDeque<RequestId> openPurchases = new ArrayDeque<>();

    private PurchasingService() {}

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        if (context == null) throw new NullPointerException("context");
        listener = purchasingListener;
    }

    public static synchronized RequestId getUserData() {
        RequestId requestId = new RequestId();
        UserDataResponse response = new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, new UserData(USER_ID));
        answer(l -> l.onUserDataResponse(response));
        return requestId;
    }

    /** Every receipt of the customer when reset is true, else those added since the last answer. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        List<Receipt> found = new ArrayList<>(receipts.subList(reset ? 0 : receiptsReported, receipts.size()));
        receiptsReported = receipts.size();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, found, false);
        answer(l -> l.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    /** The store prices none of the skus. */
    public static synchronized RequestId getProductData(Set<String> skus) {
        RequestId requestId = new RequestId();
        // No sku is priced and, unlike the Appstore, none is reported as unavailable either.
        ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, Collections.<String, Product>emptyMap());
        answer(l -> l.onProductDataResponse(response));
        return requestId;
    }

    /** Opens a purchase of the sku; it is answered only when a test completes it. */
    public static synchronized RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        openPurchases.add(requestId);
        return requestId;
    }

    /**
     * Test hook: the customer pays for the oldest open purchase. The receipt names receiptSku (for a subscription the
     * Appstore names the parent sku), stays with the customer and is answered as a successful purchase.
     */
    public static synchronized Receipt completePurchaseForTest(String receiptSku) {
        RequestId requestId = openPurchases.poll();
        if (requestId == null) throw new IllegalStateException("No purchase is open");
        Receipt receipt = new Receipt(UUID.randomUUID().toString(), receiptSku, false);
        receipts.add(receipt);
        PurchaseResponse response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        answer(l -> l.onPurchaseResponse(response));
        return receipt;
    }

    /** Test hook: the store forgets its receipts and open purchases. */
    public static synchronized void resetStoreForTest() {
        receipts.clear();
        receiptsReported = 0;
        openPurchases.clear();
    }

    private interface Answer {
        void to(PurchasingListener listener);
    }

    private static void answer(Answer answer) {
        PurchasingListener target = listener;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> answer.to(target));
    }
}
