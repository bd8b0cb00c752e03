package com.altero.pugpigbolt.net

import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.StatusLine
import okhttp3.internal.http1.HeadersReader
import okio.buffer
import okio.source

/**
 * Responses with these status codes may be stored; any other code is never cached, even when
 * Cache-Control allows it.
 */
val cacheableStatusCodes = setOf(200, 203, 204, 300, 301, 302, 303, 404, 405, 410, 414, 501)

val Response.cacheable:Boolean get() = !this.cacheControl.noStore && cacheableStatusCodes.contains(this.code)

fun Long.getNsInSeconds() = this.toDuration(DurationUnit.NANOSECONDS).toDouble(DurationUnit.SECONDS)

/**
 * Rebuilds a Response from a file holding a raw HTTP status line, headers and body. The file's
 * modification time stands in for the receive time and the last-modified date.
 */
fun responseFromHTTPResponseFile(file: File, request:Request, is304:Boolean ): Result<Pair<Response,FileChannel>> {
    return try {
        // The stream stays open on success: the body reads from it and the caller gets its
        // channel, so the caller must close it. It is not closed on failure either.
        val inputStream = FileInputStream(file)
        val modificationDate = Date(file.lastModified())

        val source = inputStream.source().buffer()

        val headersReader = HeadersReader(source)
        // Parsing must go in file order: status line, then headers, leaving the source positioned
        // at the start of the body.
        val statusLine = StatusLine.parse(headersReader.readLine())
        val headers = headersReader.readHeaders()
        Result.success( Pair(Response.Builder()
            .request(request)
            .protocol(statusLine.protocol)
            .code(statusLine.code)
            .message(statusLine.message)
            .headers(headers)
            .receivedResponseAtMillis(modificationDate.time)
            .body(source.asResponseBody())
            .setLastModified(modificationDate)
            .setIs304(is304)
            .build(), inputStream.channel))

    } catch (e: Throwable) {
        // Any parse or IO error, including a missing file, comes back as a failure, never as a
        // thrown exception.
        return Result.failure(e)
    }
}
