package com.altero.pugpigbolt.domain

import org.json.JSONObject

/**
 * A catalogue load: the feeds with the catalogue's metadata, or why there are none.
 */
sealed class FeedResult {
    class Feeds(val feeds: List<FeedReference>, val metadata: JSONObject) : FeedResult()
    class Failure(val failure: FeedFailure) : FeedResult()

    fun <R> fold(onFeeds: (List<@JvmSuppressWildcards FeedReference>) -> R, onFailure: (FeedFailure) -> R): R = when (this) {
        is Feeds -> onFeeds(feeds)
        is Failure -> onFailure(failure)
    }

    /** The catalogue's metadata; empty for a failure. */
    fun metadata(): JSONObject = if (this is Feeds) metadata else JSONObject()

    /** Only the feed with that id. */
    fun filteredById(id: String): FeedResult = filtered { it.identifier == id }

    /** Only the feeds open to the user. */
    fun filteredByAuthorisedFeeds(): FeedResult = filtered { it.isAuthorised() }

    /**
     * The group's feeds (those whose "timeline_groups" taxonomy names it) open to the user, in catalogue order;
     * editions belong to the storefront, not to timeline groups.
     */
    fun filteredByAuthorisedOrderedFeedsForGroup(group: String?): FeedResult =
        filtered { it.isAuthorised() && it.collectionType != "edition" && it.matchesFilter(mapOf("timeline_groups" to group)) }

    private fun filtered(keep: (FeedReference) -> Boolean): FeedResult = when (this) {
        is Failure -> this
        is Feeds -> feeds.filter(keep).let {
            if (it.isEmpty()) Failure(FeedFailure(FeedFailure.Type.NO_AUTHORISED_FEEDS, "No feeds available"))
            else Feeds(it, metadata)
        }
    }
}
