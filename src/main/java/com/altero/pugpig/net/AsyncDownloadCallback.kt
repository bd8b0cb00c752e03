/*
 * Turns an OkHttp asynchronous call into a coroutine result: a network failure resumes with null,
 * otherwise it resumes with the status code and full body bytes, or null if reading fails.
 */
package com.altero.pugpig.net

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

internal class AsyncDownloadCallback(
    private val continuation: CancellableContinuation<EphemeralDownloader.Response?>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        val result = try {
            // use closes the response once the body has been read, whether or not reading
            // succeeded.
            response.use {
                EphemeralDownloader.Response(response.code, response.body!!.bytes())
            }
        } catch (e: IOException) {
            null
        }
        continuation.resume(result)
    }
}
