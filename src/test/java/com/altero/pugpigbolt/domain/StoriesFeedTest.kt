/*
 * Tests StoriesFeed.fetch against local HTTP servers. One test serves a hand-written feed and
 * checks the request header, the dropping of hidden stories, the tagging of each story with its
 * feed id, and URL resolution. The other serves the bundled content directory through
 * ContentServer and shows that choosing a timeline set changes the stories returned. fetch answers
 * through a callback, so each test completes a CompletableFuture from it and waits up to ten
 * seconds.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.Timeout
import contentserver.ContentServer
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoriesFeedTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun feedStoriesAreAnnotatedAndHiddenOnesDropped() {
        server.enqueue(MockResponse().setBody("""{"stories": [
            {"id": "a", "url": "stories/a.html"},
            {"id": "b", "url": "stories/b.html", "attributes": ["hidden"]}]}"""))
        val feedUrl = server.url("/editions/one/feed.json").toString()
        val feed = FeedReference(JSONObject().put("id", "one").put("url", feedUrl))

        val result = CompletableFuture<StoriesFeed.Response>()
        StoriesFeed.fetch(feed, Timeout.distantFuture) { result.complete(it) }
        val response = result.get(10, TimeUnit.SECONDS)

        assertTrue(response.isSuccessful)
        // takeRequest returns the feed fetch, and its initiator header carries the feed's id,
        // "one".
        assertEquals("one", server.takeRequest().getHeader("x-pugpig-download-feed-initiator"))
        val stories = response.articles
        assertEquals(listOf("a"), stories.map { it.id })
        assertEquals("one", stories[0].feedId)
        // The relative "stories/a.html" resolves against the feed URL's directory:
        // /editions/one/feed.json becomes /editions/one/stories/a.html.
        assertEquals(server.url("/editions/one/stories/a.html").toString(), stories[0].absoluteUrl)
    }

    /** The content server answers a feed for the shipped timeline set's choice, so choosing another changes the stories. */
    @Test
    fun choosingATimelineSetChangesTheFeedsStories() {
        val content = ContentServer(File("stubs/contentserver/content")).start(0, false)
        try {
            val feed = FeedReference(JSONObject().put("id", "news").put("url", content.server().url("/feeds/news/feed.json").toString()))
            fun titles(): List<String?> {
                val result = CompletableFuture<StoriesFeed.Response>()
                StoriesFeed.fetch(feed, Timeout.distantFuture) { result.complete(it) }
                return result.get(10, TimeUnit.SECONDS).articles.map { it.title }
            }
            assertEquals(listOf("First story", "Second story", "Third story"), titles())
            // The selection is made on the shared App config between the two fetches, so only the
            // second titles() call sees the "us" choice.
            App.getConfig().timelineSets["regions"]!!.setSelected(setOf("us"))
            assertEquals(listOf("US story"), titles())
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            content.stop()
        }
    }
}
