/*
 * Robolectric tests of the app's network paths against a ContentServer serving the stub content
 * directory: feed fetch and cache, story lookup, stale fallback, the search page, and edition
 * downloads through WorkManager. The server is built once per class with its certificate trusted.
 * It is started on port 443 only in the first test's @Before, tracked by the shared started flag,
 * and stopped after the class. @After puts its delay and failure status back to zero. Results are
 * collected in CompletableFutures and polled with await, which idles the main looper between
 * polls.
 */
package com.altero.pugpigbolt

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.altero.pugpigbolt.domain.StoriesFeed
import com.altero.pugpigbolt.domain.Story
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.net.DownloaderUtils
import com.altero.pugpigbolt.net.Timeout
import contentserver.ContentServer
import java.io.File
import java.time.Duration
import java.util.concurrent.CompletableFuture
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app, as the manifest's Application builds it from the shipped bundle (live domain localhost), against
 * the content server stand-in serving stubs/contentserver/content over TLS on that port. The app trusts the
 * server's certificate through the javax.net.ssl.trustStore setting, made before the app's OkHttpClient is built.
 */
@RunWith(RobolectricTestRunner::class)
class ContentServerTest {
    companion object {
        private lateinit var server: ContentServer
        /**
         * Companion state outlives each test instance, so this flag keeps start from running more
         * than once per class.
         */
        private var started = false

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = ContentServer(File("stubs/contentserver/content"))
            server.trustInThisJvm()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    /**
     * Started once the sandbox's TLS provider (Conscrypt) is in place, as the app's client then is, so that the
     * server's TLS comes from the same platform.
     */
    @Before
    fun start() {
        if (!started) server.start(443, true)
        started = true
    }

    @After
    fun reset() {
        server.setDelay(0)
        server.setFailStatus(0)
    }

    /** Idles the main looper (moving the clock on by step) until value gives non-null. */
    private fun <T> await(step: Duration = Duration.ZERO, value: () -> T?): T {
        // Up to 300 polls 50 ms apart give about 15 s of wall time; with a 500 ms step they also
        // move the looper clock up to 150 s, and with the default zero step only tasks already due
        // run. The first non-null value returns at once from inside repeat.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun fetch(feedId: String): StoriesFeed.Response {
        val result = CompletableFuture<StoriesFeed.Response>()
        StoriesFeed.fetch(feedId) { result.complete(it) }
        // getNow(null) stays null until the callback completes the future, which keeps await
        // polling.
        return await { result.getNow(null) }
    }

    private fun workState(edition: String) =
        WorkManager.getInstance(App.getContext()).getWorkInfosForUniqueWork("BoltDownload-$edition").get().single().state

    @Test
    fun feedIsCachedAndServedAgainAfter304() {
        val first = fetch("news")
        assertEquals(listOf("a", "b", "c"), first.articles.map { it.id })
        assertTrue(first.hasChanged())
        assertTrue(App.getDownloader().cache.isInCache(first.url))

        // The second fetch reports no change yet still yields the same three article ids.
        val second = fetch("news")
        assertFalse(second.hasChanged())
        assertEquals(listOf("a", "b", "c"), second.articles.map { it.id })
    }

    @Test
    fun storyIsFoundFromItsPageHeaders() {
        val found = CompletableFuture<Story?>()
        // Only the page URL is given; the story comes back through the callback, whose second
        // argument is ignored.
        StoriesFeed.lookUp("https://${App.getLiveDomain()}/feeds/sport/stories/e.html") { story, _ -> found.complete(story) }

        val story = await { found.getNow(null) }
        assertEquals("e", story.id)
        assertEquals("sport", story.feedId)
    }

    @Test
    fun staleCopyIsServedWhenTheNetworkIsLate() {
        fetch("sport")
        // With the sport feed stored by the first fetch, every response is now held 5 s, while
        // this fetch is given a Timeout of 1; the result is expected to carry that feed's articles
        // d and e.
        server.setDelay(5000)
        val feed = App.getCatalogFeed().getFeedByFeedIdSynchronously("sport")
        val result = CompletableFuture<StoriesFeed.Response>()
        StoriesFeed.fetch(feed, Timeout(1)) { result.complete(it) }

        // Each poll moves the looper clock by 500 ms, so a timeout scheduled on the main looper
        // fires without a real wait.
        val response = await(Duration.ofMillis(500)) { result.getNow(null) }
        assertTrue(response.isSuccessful)
        assertEquals(listOf("d", "e"), response.articles.map { it.id })
    }

    /** The search page the app opens for /c/search?q=... (bolt_search.html with that query), as the app's downloader gets it. */
    private fun searchPage(query: String): String {
        val page = CompletableFuture<String>()
        App.getDownloader().download("${App.getSourceBaseUrl()}/bolt_search.html?q=$query") { response, _ ->
            page.complete(response?.let { DownloaderUtils.getBodyFromResponse(it) } ?: "")
        }
        return await { page.getNow(null) }
    }

    @Test
    fun searchPageListsTheStoriesOfTheFeedsMatchingTheQuery() {
        // The query is matched regardless of case: SECOND finds the story titled Second story,
        // only its link is listed, and a query matching nothing gives a page with no anchor.
        val found = searchPage("SECOND")
        assertTrue(found.contains("<a href=\"/feeds/news/stories/b.html\">Second story</a>"))
        assertFalse(found.contains("stories/a.html"))
        assertFalse(searchPage("nowhere").contains("<a "))
    }

    @Test
    fun editionIsDownloadedWithItsAssetsThenRemoved() {
        val library = App.getEditionLibrary()
        library.download("edition-1", DownloadMethod.User)
        // isFinished is true for success, failure and cancellation; takeIf turns an unfinished
        // state into null so await keeps polling.
        await { workState("edition-1").takeIf { it.isFinished } }
        assertEquals(WorkInfo.State.SUCCEEDED, workState("edition-1"))
        assertEquals(1.0, library.progress("edition-1").getProgress(), 0.0)
        val base = "https://${App.getLiveDomain()}/editions/edition-1/"
        val assets = listOf("feed.json", "stories/p1.html", "stories/p2.html", "assets/style.css", "assets/cover.png")
            .map { (base + it).toHttpUrl() }
        assertTrue(assets.all { App.getDownloader().cache.isInCache(it) })

        // The identifier leaves the downloaded set at once, while the cached files are removed
        // later and so are awaited.
        library.undownload("edition-1")
        assertFalse("edition-1" in library.downloadedIdentifiers)
        await { true.takeIf { assets.none { App.getDownloader().cache.isInCache(it) } } }
    }

    @Test
    fun failingDownloadReportsItsError() {
        fetch("news")
        // From here every request is answered with status 503, so the edition's work is expected
        // to fail and its progress to carry an error instead of a running download.
        server.setFailStatus(503)
        val library = App.getEditionLibrary()
        library.download("edition-2", DownloadMethod.User)
        await { workState("edition-2").takeIf { it.isFinished } }

        assertEquals(WorkInfo.State.FAILED, workState("edition-2"))
        val progress = library.progress("edition-2")
        assertFalse(progress.isDownloading)
        assertNotNull(progress.downloadError)
    }
}
