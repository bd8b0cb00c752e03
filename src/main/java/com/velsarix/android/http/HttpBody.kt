package com.velsarix.android.http

import java.io.IOException
import java.io.InputStream
import javax.net.ssl.HttpsURLConnection
import kotlinx.serialization.json.JsonElement

/**
 * A request body, written as UTF-8 text.
 */
interface RequestBody2 {
    val content: String
}

class JsonRequestBody(element: JsonElement) : RequestBody2 {
    /**
     * Serialized once, when the body is made.
     */
    override val content: String = element.toString()
}

object HttpBody {
    fun of(element: JsonElement): JsonRequestBody = JsonRequestBody(element)
}

/**
 * A response body read in full as UTF-8 text.
 */
data class ResponseBody2(val content: String)

internal object RequestBodyWriter {
    fun write(connection: HttpsURLConnection, body: RequestBody2) {
        val bytes = body.content.toByteArray(Charsets.UTF_8)
        connection.doOutput = true
        // The length is the UTF-8 byte count, not the character count: "é" counts 2. It must be
        // set before the output stream opens.
        connection.setFixedLengthStreamingMode(bytes.size)
        connection.outputStream.use { it.write(bytes) }
    }
}

internal object StreamReader {
    /**
     * Reads the stream to its end and closes it; null when reading fails.
     */
    fun read(stream: InputStream): ResponseBody2? =
        try {
            // Only IOException gives null; other exceptions reach the caller.
            stream.bufferedReader(Charsets.UTF_8).use { ResponseBody2(it.readText()) }
        } catch (e: IOException) {
            null
        }
}
