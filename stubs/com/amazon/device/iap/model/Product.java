// Stand-in for com.amazon.device.iap.model.Product (the Amazon Appstore SDK is not served): a product the store sells,
// with its price as the customer sees it.
package com.amazon.device.iap.model;

public final class Product {
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
