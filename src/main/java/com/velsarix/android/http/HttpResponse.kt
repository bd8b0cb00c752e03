/*
 * Immutable result of one HTTP exchange: the request that produced it, status code and text,
 * headers and an optional body. toString prints every field.
 */
package com.velsarix.android.http

data class HttpResponse(
    val request: HttpRequest,
    val statusCode: Int,
    val status: String,
    val responseHeaders: Map<String, List<String>>,
    val responseBody: ResponseBody2?
) {
    override fun toString(): String =
        "PNHttpResponse(request=$request, statusCode=$statusCode, status=$status, " +
                "responseHeaders=$responseHeaders, responseBody=$responseBody)"
}
