package com.altero.pugpigbolt.domain

/**
 * Why the catalogue has no feeds to show.
 */
class FeedFailure(val type: Type, val message: String) {
    /**
     * LOAD_FAILED comes from CatalogFeed; NO_AUTHORISED_FEEDS from FeedResult when a filter leaves
     * no feeds.
     */
    enum class Type {
        /** The catalogue could not be fetched or read. */
        LOAD_FAILED,
        /** The catalogue loaded, but none of the wanted feeds is open to the user. */
        NO_AUTHORISED_FEEDS,
    }
}
