package com.velsarix.android

import com.velsarix.android.models.PNECommItem

/**
 * Cart and purchase events. Calls return at once; the events are sent once the SDK is configured
 * and the app configuration allows e-commerce.
 */
interface EComm {
    fun updateCart(items: List<PNECommItem>)

    fun addToCart(items: List<PNECommItem>)

    fun clearCart()

    fun trackPurchase()

    fun trackPurchase(items: List<PNECommItem>)

    fun trackPurchase(items: List<PNECommItem>, purchaseId: String)

    /**
     * Unlike the two-argument form, purchaseId may be null here. The price is passed as a string.
     */
    fun trackPurchase(items: List<PNECommItem>, purchaseId: String?, priceValue: String)
}
