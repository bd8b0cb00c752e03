/*
 * Checks how the app's downloader uses its cache when the network fails. A response cached with
 * max-age=0 is stale at once, so after the server shuts down, HTTP_STANDARD reports an error while
 * HTTP_STANDARD_STALE_FALLBACK returns the cached body. download completes a future from the
 * downloader's callback and waits up to ten seconds.
 */
package com.altero.pugpigbolt.net

import com.altero.pugpigbolt.App
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewDownloaderTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun download(url: String, policy: CachePolicy): Pair<Response?, Exception?> {
        val result = CompletableFuture<Pair<Response?, Exception?>>()
        App.getDownloader().download(url, okhttp3.Headers.headersOf(), policy) { response, error -> result.complete(response to error) }
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun staleEntryIsServedOnNetworkErrorOnlyWithStaleFallback() {
        // max-age=0 makes the entry stale as soon as it is stored, so the later requests cannot be
        // answered from the cache without going to the network.
        server.enqueue(MockResponse().setBody("v1").setHeader("Cache-Control", "max-age=0"))
        val url = server.url("/timelines.json").toString()
        download(url, CachePolicy.HTTP_STANDARD).first!!.close()
        // After shutdown, connections to url fail, which gives both later downloads a network
        // error.
        server.shutdown()

        val (standard, error) = download(url, CachePolicy.HTTP_STANDARD)
        assertNull(standard)
        assertTrue(error != null)

        val (fallback, _) = download(url, CachePolicy.HTTP_STANDARD_STALE_FALLBACK)
        assertEquals("v1", fallback!!.body!!.string())
    }
}
