/*
 * Implements the EComm cart and purchase calls by turning each into a tracked event sent through
 * the SDK's event manager. Each public method first waits through
 * PushSDK.executeWhenConfiguredIfEnabled, then runWhenConfigured waits for configuration again and
 * loads the application config, and checkEcommConfig runs the event-sending block only when that
 * config enables e-commerce and names a recognized item type. Item lists go out as lists of
 * id/quantity maps under the key given by the configured item type, so the payload key depends on
 * each application's config.
 */
package com.velsarix.android

import com.velsarix.android.LoggerHolder.logger
import com.velsarix.android.enums.PNECommItemType
import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.models.PNECommConfig
import com.velsarix.android.models.PNECommItem

/**
 * Holds no state; every method delegates to private helpers in the companion object, so calls on
 * any instance behave the same.
 */
class ECommImpl : EComm {
    // UpdateEvents

    override fun updateCart(items: List<PNECommItem>) {
        // The sdk captured here is the one later handed to the event sender, while
        // runWhenConfigured obtains its own sdk only to load the config.
        PushSDK.executeWhenConfiguredIfEnabled { sdk ->
            updateCartWhenConfigured(items, sdk)
        }
    }

    override fun addToCart(items: List<PNECommItem>) {
        PushSDK.executeWhenConfiguredIfEnabled { sdk ->
            addToCartWhenConfigured(items, sdk)
        }
    }

    override fun clearCart() {
        // Clearing is sent as an UPDATE_CART event with an empty item list rather than as a
        // separate action.
        PushSDK.executeWhenConfiguredIfEnabled { sdk ->
            clearCartWhenConfigured(sdk)
        }
    }

    /**
     * Unlike the overloads below, this one sends PURCHASE with no details at all and does not go
     * through trackPurchaseInternal.
     */
    override fun trackPurchase() {
        PushSDK.executeWhenConfiguredIfEnabled { sdk ->
            trackPurchaseWhenConfigured(sdk)
        }
    }

    // TrackPurchase

    override fun trackPurchase(
        items: List<PNECommItem>,
        purchaseId: String?,
        priceValue: String
    ) {
        // All three item overloads share one path; a missing purchase id or price is passed as
        // null and then left out of the payload.
        trackPurchaseInternal(items, purchaseId, priceValue)
    }

    override fun trackPurchase(items: List<PNECommItem>) {
        trackPurchaseInternal(items, null, null)
    }

    override fun trackPurchase(items: List<PNECommItem>, purchaseId: String) {
        trackPurchaseInternal(items, purchaseId, null)
    }

    companion object {
        private fun updateCartWhenConfigured(items: List<PNECommItem>, sdk: PushSDK) {
            runWhenConfigured("updateCart(items:)") { config ->
                sendUpdateCartEvent(sdk, items, config)
            }
        }

        private fun addToCartWhenConfigured(items: List<PNECommItem>, sdk: PushSDK) {
            runWhenConfigured("addToCart(items:)") { config ->
                sendAddToCartEvent(sdk, items, config)
            }
        }

        private fun clearCartWhenConfigured(sdk: PushSDK) {
            runWhenConfigured("clearCart()") { config ->
                sendClearCartEvent(sdk, config)
            }
        }

        private fun trackPurchaseWhenConfigured(sdk: PushSDK) {
            runWhenConfigured("trackPurchase()") { config ->
                sendPurchaseEvent(sdk, config)
            }
        }

        private fun sendUpdateCartEvent(
            sdk: PushSDK,
            items: List<PNECommItem>,
            config: PNECommConfig
        ) {
            // Each item becomes a map with "id" and "quantity"; for example two items with
            // quantities 1 and 3 give a two-element list, in input order, under the item type's
            // trackable key.
            sdk.eventManager.trackEvent(
                PNTrackedEventAction.UPDATE_CART,
                hashMapOf(config.itemType.trackableKey to items.map { hashMapOf("id" to it.id, "quantity" to it.quantity) })
            )
        }

        private fun sendAddToCartEvent(
            sdk: PushSDK,
            items: List<PNECommItem>,
            config: PNECommConfig
        ) {
            sdk.eventManager.trackEvent(
                PNTrackedEventAction.ADD_TO_CART,
                hashMapOf(config.itemType.trackableKey to items.map { hashMapOf("id" to it.id, "quantity" to it.quantity) })
            )
        }

        private fun sendPurchaseEvent(sdk: PushSDK, config: PNECommConfig) {
            sdk.eventManager.trackEvent(
                PNTrackedEventAction.PURCHASE,
                null
            )
        }

        private fun sendClearCartEvent(sdk: PushSDK, config: PNECommConfig) {
            // Uses the same action and key as sendUpdateCartEvent, so it is an update carrying
            // zero items.
            sdk.eventManager.trackEvent(
                PNTrackedEventAction.UPDATE_CART,
                hashMapOf(config.itemType.trackableKey to emptyList<HashMap<String, Any>>())
            )
        }

        private fun trackPurchaseInternal(
            items: List<PNECommItem>,
            purchaseId: String?,
            priceValue: String?
        ) {
            PushSDK.executeWhenConfiguredIfEnabled { sdk ->
                sendPurchaseWhenConfigured(purchaseId, priceValue, items, sdk)
            }
        }

        private fun sendPurchaseWhenConfigured(
            purchaseId: String?,
            priceValue: String?,
            items: List<PNECommItem>,
            sdk: PushSDK
        ) {
            runWhenConfigured("trackPurchase(items:purchaseId:priceValue:)") { config ->
                sendPurchaseWithItems(
                    purchaseId,
                    priceValue,
                    items,
                    sdk,
                    config
                )
            }
        }

        private fun sendPurchaseWithItems(
            purchaseId: String?,
            priceValue: String?,
            items: List<PNECommItem>,
            sdk: PushSDK,
            config: PNECommConfig
        ) {
            // Only non-null values and a non-empty item list are added; for example purchaseId
            // "A1", a null price and no items give {"purchase_id": "A1"}, while null, null and no
            // items give an empty map rather than null.
            val details = hashMapOf<String, Any>().apply {
                purchaseId?.let { put("purchase_id", it) }
                priceValue?.let { put("price_value", it) }
                if (items.isNotEmpty()) {
                    put(config.itemType.trackableKey, items.map { hashMapOf("id" to it.id, "quantity" to it.quantity) })
                }
            }

            sdk.eventManager.trackEvent(
                PNTrackedEventAction.PURCHASE,
                details
            )
        }

        // Common

        private fun runWhenConfigured(
            functionName: String,
            block: (PNECommConfig) -> Unit
        ) {
            // Runs after the caller's own configured check; the block is called only if the config
            // load succeeds and passes checkEcommConfig, otherwise nothing is tracked for this
            // call.
            PushSDK.executeWhenConfigured { sdk ->
                requestApplicationConfig(block, functionName, sdk)
            }
        }

        private fun requestApplicationConfig(
            block: (PNECommConfig) -> Unit,
            functionName: String,
            sdk: PushSDK
        ) {
            // The block runs from the onSuccess callback, so the event is sent whenever the
            // provider delivers the config, not necessarily before this method returns.
            sdk.applicationConfigProvider.load(
                onSuccess = { config ->
                    checkEcommConfig(block, config)
                },
                onFailure = { exception ->
                    logConfigError(functionName, exception)
                }
            )
        }

        private fun checkEcommConfig(block: (PNECommConfig) -> Unit, config: PNApplicationConfig) {
            // The checks run in order: feature flag, presence of the e-commerce config, then item
            // type; the first failure logs a warning and drops the call.
            if (!config.flags.contains("FEAT_DOMAIN_INTEGRATIONS_ECOMM")) {
                logger.warn("E-Commerce support is not currently enabled for this application")
                return
            }
            val ecommConfig = config.ecommConfig
            if (ecommConfig == null) {
                logger.warn("E-Commerce configuration is not defined for this application")
                return
            }
            // UNKNOWN is rejected here so every block receives a config with a recognized item
            // type; the raw value is logged to show what the config held.
            if (ecommConfig.itemType == PNECommItemType.UNKNOWN) {
                logger.warn("E-Commerce configuration has unrecognized item type: ${ecommConfig.itemTypeRawValue}")
                return
            }

            block(ecommConfig)
        }

        private fun logConfigError(functionName: String, exception: Throwable) {
            // Logs the exception first, then a line naming the public call whose config load
            // failed, taken from the functionName label.
            logger.warn(exception.toString())
            logger.warn("[$functionName] Unable to load Application Config")
        }
    }
}
