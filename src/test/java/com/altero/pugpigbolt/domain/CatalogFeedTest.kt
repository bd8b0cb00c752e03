/*
 * Checks the catalogue filters that FeedResult offers on a parsed catalogue. An anonymous reader
 * keeps only the free feed, a chain of filters that leaves no feed becomes a NO_AUTHORISED_FEEDS
 * failure, and a timeline group keeps only the feeds that name it in their timeline_groups
 * taxonomy.
 */
package com.altero.pugpigbolt.domain

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogFeedTest {
    @Test
    fun paidFeedsAreFilteredOutForAnonymousReaders() {
        val catalogue = CatalogFeed.parse(JSONObject("""{"feeds": [
            {"id": "free", "url": "https://localhost/free.json", "cost": "free"},
            {"id": "paid", "url": "https://localhost/paid.json", "cost": "paid"}]}"""))

        val ids = catalogue.filteredByAuthorisedFeeds().fold({ feeds -> feeds.map { it.identifier } }, { emptyList() })
        assertEquals(listOf("free"), ids)

        // The id filter leaves just the paid feed, and the authorisation filter then keeps
        // nothing. So filtered swaps the Feeds for a Failure, and fold hands back that failure's
        // type.
        val failure = catalogue.filteredById("paid").filteredByAuthorisedFeeds().fold({ null }, { it.type })
        assertEquals(FeedFailure.Type.NO_AUTHORISED_FEEDS, failure)
    }

    @Test
    fun aTimelineGroupKeepsOnlyItsOwnFeeds() {
        val catalogue = CatalogFeed.parse(JSONObject("""{"feeds": [
            {"id": "news", "url": "https://localhost/news.json", "taxonomies": {"timeline_groups": ["news"]}},
            {"id": "sport", "url": "https://localhost/sport.json", "taxonomies": {"timeline_groups": ["sport"]}}]}"""))

        val ids = catalogue.filteredByAuthorisedOrderedFeedsForGroup("news").fold({ feeds -> feeds.map { it.identifier } }, { emptyList() })
        assertEquals(listOf("news"), ids)
    }
}
