package com.altero.pugpigbolt.net

import java.nio.file.Files
import okhttp3.Headers.Companion.headersOf
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.http.StatusLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CacheTest {
    private val cache = Cache(Files.createTempDirectory("cache").toFile())
    private val request = Request.Builder().url("https://localhost/feed.json").build()

    private fun response(code: Int, body: String, vararg headers: String) = Response.Builder()
        .request(request).protocol(Protocol.HTTP_1_1).code(code).message("OK")
        .headers(headersOf(*headers)).body(body.toResponseBody()).build()

    @Test
    fun storedResponseIsServedAndRefreshedBy304() {
        cache.store(response(200, "stories", "ETag", "v1", "Cache-Control", "max-age=60"), request).getOrThrow().close()

        val (cached, channel) = cache.fetch(request)!!
        // As the downloader does, the stored entry is copied from the channel before the body is read.
        val storedEntry = java.nio.channels.Channels.newInputStream(channel.position(0)).readBytes().inputStream()
        assertEquals("stories", cached.body!!.string())
        assertEquals("v1", cached.header("ETag"))
        assertFalse(cached.is304)

        // A 304 keeps the stored body and takes the new headers.
        val updated = cache.update(StatusLine.get(cached), cached.headers, storedEntry,
            response(304, "", "Cache-Control", "max-age=120"), request).getOrThrow()
        assertEquals("stories", updated.body!!.string())
        assertEquals("max-age=120", updated.header("Cache-Control"))
        assertEquals("v1", updated.header("ETag"))
        assertTrue(updated.is304)
    }

    @Test
    fun uncacheableResponsesAndQueriesAreNotStored() {
        cache.store(response(500, "error"), request).getOrThrow().close()
        assertNull(cache.fetch(request))

        val query = Request.Builder().url("https://localhost/feed.json?q=1").build()
        cache.store(response(200, "stories").newBuilder().request(query).build(), query).getOrThrow().close()
        assertFalse(cache.isInCache(query.url))
    }
}
