package com.velsarix.android.http

import com.velsarix.android.enums.HTTPMethod
import java.util.concurrent.atomic.AtomicInteger

/**
 * A request fixed from a [RequestBuilder]: later changes to the builder do not reach it. Only
 * [meta] changes, as retries replace it.
 */
class HttpRequest(builder: RequestBuilder) {
    val url: String = builder.url
    val method: HTTPMethod = builder.method
    val headers: Map<String, String> = HashMap(builder.headers)
    /**
     * The body object is shared with the builder, not copied.
     */
    val body: RequestBody2? = builder.body
    var meta: RequestMeta = RequestMeta()

    /**
     * Numbers requests in creation order so that log lines of one request can be told apart.
     */
    val id: Int = nextId.incrementAndGet()

    /**
     * Headers and body are left out of the string form.
     */
    override fun toString(): String = "HttpRequest(id=$id, method=${method.value}, url=$url)"

    private companion object {
        /**
         * Shared by every request; the first id is 1.
         */
        val nextId = AtomicInteger()
    }
}
