package com.altero.pugpig.net.auth.google;

/** A completed Google Play purchase, as a purchase response hands it on. */
public class Purchase {
    private final String orderId;

    public Purchase(String orderId) {
        // Only the order id of the purchase is kept.
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
