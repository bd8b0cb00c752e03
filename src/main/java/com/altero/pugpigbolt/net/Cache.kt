package com.altero.pugpigbolt.net

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.nio.channels.FileChannel
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.StatusLine
import okhttp3.internal.http1.HeadersReader
import okio.BufferedSink
import okio.buffer
import okio.sink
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

/**
 * A disk cache holding one file per URL: the raw status line, headers and body, as read back by
 * [responseFromHTTPResponseFile]. A file's modification time is when its content was last known
 * good (stored, or confirmed by a 304).
 */
class Cache(private val directory: File) {

    init {
        directory.mkdirs()
    }

    fun cacheFileFor(url: HttpUrl): File {
        val digest = MessageDigest.getInstance("SHA-256").digest(url.toString().toByteArray())
        return File(directory, digest.joinToString("") { "%02x".format(it) })
    }

    fun isInCache(url: HttpUrl): Boolean = cacheFileFor(url).isFile

    /** Deletes every stored entry except those of [keep]; returns how many were deleted. */
    fun removeAllExcept(keep: Set<HttpUrl>): Int {
        val keepNames = keep.map { cacheFileFor(it).name }.toSet()
        return directory.listFiles()?.count { it.name !in keepNames && it.delete() } ?: 0
    }

    /**
     * The stored response for the request, with the open channel of its file (the caller closes
     * the response); null when the request may not use the cache or nothing usable is stored.
     */
    fun fetch(request: Request): Pair<Response, FileChannel>? {
        if (!request.shouldConsiderCache()) return null
        val file = cacheFileFor(request.url)
        if (!file.isFile) return null
        return responseFromHTTPResponseFile(file, request, false).getOrNull()
    }

    /**
     * Writes a network response to the cache when it may be cached, consuming its body, and
     * returns a response that reads the stored copy. Responses that may not be cached come back
     * untouched.
     */
    fun store(response: Response, request: Request): Result<Response> {
        if (!request.shouldConsiderCache() || !response.cacheable) return Result.success(response)
        return response.use {
            write(request.url, StatusLine.get(response), response.headers, response.body?.byteStream())
                .mapCatching { responseFromHTTPResponseFile(it, request, false).getOrThrow().first }
        }
    }

    /**
     * Refreshes a stored entry after a 304: the cached status line and body are kept, and the
     * headers from the 304 replace those of the same name. [cachedEntry] is the stored file as the
     * channel from [fetch] holds it, so its own status line and headers are skipped to reach the
     * body. Closes the 304 response.
     */
    fun update(
        cachedStatusLine: StatusLine,
        cachedHeaders: Headers,
        cachedEntry: InputStream,
        network304: Response,
        request: Request
    ): Result<Response> {
        return network304.use {
            val body = cachedEntry.source().buffer()
            HeadersReader(body).run {
                readLine()
                readHeaders()
            }
            val merged = cachedHeaders.newBuilder()
            for (name in network304.headers.names()) {
                merged.removeAll(name)
                network304.headers.values(name).forEach { merged.add(name, it) }
            }
            write(request.url, cachedStatusLine, merged.build(), body.inputStream())
                .mapCatching { responseFromHTTPResponseFile(it, request, true).getOrThrow().first }
        }
    }

    private fun write(url: HttpUrl, statusLine: StatusLine, headers: Headers, body: InputStream?): Result<File> {
        val file = cacheFileFor(url)
        val temp = File(directory, file.name + ".tmp")
        return try {
            temp.sink().buffer().use { sink: BufferedSink ->
                sink.writeUtf8(statusLine.toString()).writeUtf8("\r\n")
                for (i in 0 until headers.size) {
                    sink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n")
                }
                sink.writeUtf8("\r\n")
                body?.source()?.use { sink.writeAll(it) }
            }
            if (!temp.renameTo(file)) throw java.io.IOException("Could not store $url")
            Result.success(file)
        } catch (e: Throwable) {
            temp.delete()
            Result.failure(e)
        }
    }
}
