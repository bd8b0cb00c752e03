package com.altero.pugpig.net

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches a resource once, without any caching of its own: the whole body is read into memory.
 */
class EphemeralDownloader(private val client: OkHttpClient) {

    class Response(val code: Int, val bytes: ByteArray)

    /** The status code and body, or null when the request could not be completed. */
    suspend fun download(request: Request): Response? = suspendCancellableCoroutine { continuation ->
        val call = client.newCall(request)
        /**
         * Cancelling the coroutine cancels the call, so no response arrives after.
         */
        continuation.invokeOnCancellation { call.cancel() }
        /**
         * Enqueued on the client's dispatcher; no thread waits while suspended.
         */
        call.enqueue(AsyncDownloadCallback(continuation))
    }
}
