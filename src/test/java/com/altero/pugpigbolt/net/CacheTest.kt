/*
 * Checks that Cache.store keeps neither a 500 response nor a 200 response whose URL has a query
 * string, using a cache in a new temporary directory and hand-built OkHttp responses.
 */
package com.altero.pugpigbolt.net

import java.nio.file.Files
import okhttp3.Headers.Companion.headersOf
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class CacheTest {
    private val cache = Cache(Files.createTempDirectory("cache").toFile())
    private val request = Request.Builder().url("https://localhost/feed.json").build()

    /**
     * Builds a response tied to request with the given status and body; headers are passed as
     * name, value pairs, and the message is "OK" whatever the code.
     */
    private fun response(code: Int, body: String, vararg headers: String) = Response.Builder()
        .request(request).protocol(Protocol.HTTP_1_1).code(code).message("OK")
        .headers(headersOf(*headers)).body(body.toResponseBody()).build()

    @Test
    fun uncacheableResponsesAndQueriesAreNotStored() {
        // store still returns a response even when it declines to cache; getOrThrow rethrows any
        // storage failure, and the response is closed.
        cache.store(response(500, "error"), request).getOrThrow().close()
        assertNull(cache.fetch(request))

        val query = Request.Builder().url("https://localhost/feed.json?q=1").build()
        // newBuilder swaps in the query request, so the response and the store call both refer to
        // the URL with ?q=1.
        cache.store(response(200, "stories").newBuilder().request(query).build(), query).getOrThrow().close()
        assertFalse(cache.isInCache(query.url))
    }
}
