/*
 * Collects the URL, method, headers and body through chained setters, then passes itself to
 * HttpRequest when built.
 */
package com.velsarix.android.http

import com.velsarix.android.enums.HTTPMethod

class RequestBuilder {
    var url: String = ""
    var method: HTTPMethod = HTTPMethod.GET
    val headers = mutableMapOf<String, String>()
    var body: RequestBody2? = null

    fun setUrl(url: String): RequestBuilder {
        this.url = url
        return this
    }

    fun build(): HttpRequest = HttpRequest(this)

    /**
     * POST, PUT and PATCH need a non-null body or check throws IllegalStateException. Other
     * methods store whatever body is given, null or not.
     */
    fun setMethod(method: HTTPMethod, body: JsonRequestBody?): RequestBuilder {
        this.method = method
        if (listOf(HTTPMethod.POST, HTTPMethod.PUT, HTTPMethod.PATCH).contains(method)) {
            check(body != null) {
                "${method.value} method should have request body"
            }
        }
        this.body = body
        return this
    }

    /**
     * Adds a fixed priority header and returns nothing, so it cannot be chained. Each character of
     * name and value must fall in 0x20..0x7E or require throws IllegalArgumentException.
     */
    fun addPriorityHeader() {
        val name = "X-Event-Priority"
        val value = "1"
        // Header name and value may only contain printable ASCII characters
        for (i in name.indices) {
            val c = name[i]
            require(c > '\u001f' && c < '\u007f') {
                String.format("Unexpected char %#04x at %d in header name: %s", c.code, i, name)
            }
        }
        for (i in value.indices) {
            val c = value[i]
            require(c > '\u001f' && c < '\u007f') {
                String.format("Unexpected char %#04x at %d in %s value: %s", c.code, i, name, value)
            }
        }
        // Overwrites any header already stored under this name.
        headers[name] = value
    }
}
